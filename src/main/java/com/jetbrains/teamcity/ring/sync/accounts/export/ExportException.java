package com.jetbrains.teamcity.ring.sync.accounts.export;

import org.jetbrains.annotations.NotNull;

/**
 * An export that was stopped; the message is shown to the administrator.
 */
public class ExportException extends Exception {
  public ExportException(@NotNull String message) {
    super(message);
  }
}
