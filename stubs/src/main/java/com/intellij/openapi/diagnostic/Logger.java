// Stand-in for the IntelliJ platform logger, writing to java.util.logging.
package com.intellij.openapi.diagnostic;

import java.util.logging.Level;

import org.jetbrains.annotations.NotNull;

public class Logger {
  private final java.util.logging.Logger myLogger;

  private Logger(@NotNull java.util.logging.Logger logger) {
    myLogger = logger;
  }

  @NotNull
  public static Logger getInstance(@NotNull String category) {
    return new Logger(java.util.logging.Logger.getLogger(category));
  }

  public void warn(String message) {
    myLogger.warning(message);
  }

  public void debug(String message, Throwable t) {
    myLogger.log(Level.FINE, message, t);
  }

  public void error(String message, Throwable t) {
    myLogger.log(Level.SEVERE, message, t);
  }

  /** Logs the message with the exception's text as a warning, and the whole stack trace at debug level. */
  public void warnAndDebugDetails(String message, Throwable t) {
    warn(message + ": " + t);
    debug(message, t);
  }
}
