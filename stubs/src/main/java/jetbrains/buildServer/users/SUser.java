// Stand-in for TeamCity's server API: a user account on the server.
package jetbrains.buildServer.users;

import org.jetbrains.annotations.NotNull;

public interface SUser extends User, PropertyHolder {
  @NotNull
  String getUsername();

  @NotNull
  String getDescriptiveName();
}
