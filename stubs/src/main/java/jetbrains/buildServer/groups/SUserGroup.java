// Stand-in for TeamCity's server API: a user group on the server, with its stored properties.
package jetbrains.buildServer.groups;

import java.util.Collection;
import java.util.List;

import jetbrains.buildServer.users.SUser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SUserGroup extends UserGroup {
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

  @Nullable
  String getPropertyValue(@NotNull String key);

  /** A null value removes the property. */
  void setProperty(@NotNull String key, @Nullable String value);
}
