// Stand-in for TeamCity's server API: a user account on the server, with its stored properties.
package jetbrains.buildServer.users;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SUser extends User {
  @NotNull
  String getUsername();

  @NotNull
  String getDescriptiveName();

  @Nullable
  String getPropertyValue(@NotNull String key);

  /** A null value removes the property. */
  void setProperty(@NotNull String key, @Nullable String value);
}
