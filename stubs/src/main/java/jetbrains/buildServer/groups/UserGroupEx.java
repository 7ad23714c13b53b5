// Stand-in for TeamCity's server API: a user group as the server itself sees it.
package jetbrains.buildServer.groups;

public interface UserGroupEx extends SUserGroup {
  boolean isAllUsersGroup();
}
