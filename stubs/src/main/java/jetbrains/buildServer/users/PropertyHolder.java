// Stand-in for TeamCity's server API: a user or group that stores named properties.
package jetbrains.buildServer.users;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PropertyHolder {
  @Nullable
  String getPropertyValue(@NotNull String key);

  /** A null value removes the property. */
  void setProperty(@NotNull String key, @Nullable String value);
}
