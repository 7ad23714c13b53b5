// Stand-in for TeamCity's utilities: exception text for people.
package jetbrains.buildServer.util;

import org.jetbrains.annotations.NotNull;

public class ExceptionUtil {
  /** The exception's message, or its class name when it has none. */
  @NotNull
  public static String getDisplayMessage(@NotNull Throwable t) {
    return t.getMessage() != null ? t.getMessage() : t.getClass().getName();
  }
}
