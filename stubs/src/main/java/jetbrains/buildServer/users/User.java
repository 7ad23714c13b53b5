// Stand-in for TeamCity's server API: a user account.
package jetbrains.buildServer.users;

public interface User {
  long getId();
}
