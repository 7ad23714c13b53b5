// Stand-in for TeamCity's server API: a user group on the server.
package jetbrains.buildServer.groups;

import java.util.Collection;
import java.util.List;

import jetbrains.buildServer.users.PropertyHolder;
import jetbrains.buildServer.users.SUser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SUserGroup extends UserGroup, PropertyHolder {
  @Nullable
  String getDescription();

  /** The users of this group and of all its subgroups. */
  @NotNull
  Collection<SUser> getAllUsers();

  /** The subgroups at any depth. */
  @NotNull
  Collection<UserGroup> getAllSubgroups();

  @NotNull
  List<SUser> getDirectUsers();

  @NotNull
  List<UserGroup> getDirectSubgroups();
}
