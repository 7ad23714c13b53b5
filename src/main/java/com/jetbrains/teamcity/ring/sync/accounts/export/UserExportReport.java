/*
 * Export report for one TeamCity user, described by its user name in ExportReport's text.
 */
package com.jetbrains.teamcity.ring.sync.accounts.export;

import com.jetbrains.teamcity.ring.RingId;

import jetbrains.buildServer.users.SUser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UserExportReport extends ExportReport {
  @NotNull private final SUser myUser;

  public UserExportReport(@NotNull SUser user, @Nullable RingId ringId, @Nullable String message, @Nullable String messageType) {
    super(ringId, message, messageType);
    myUser = user;
  }

  @NotNull
  @Override
  public String getItemDescription() {
    // Example: with no Hub id and no message, the report reads "user alice: Hub id none".
    return "user " + myUser.getUsername();
  }
}
