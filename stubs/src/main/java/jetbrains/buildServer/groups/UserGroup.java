// Stand-in for TeamCity's server API: a user group.
package jetbrains.buildServer.groups;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface UserGroup {
  @NotNull
  String getKey();

  @NotNull
  String getName();

  @NotNull
  List<UserGroup> getParentGroups();
}
