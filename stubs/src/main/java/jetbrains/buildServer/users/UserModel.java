// Stand-in for TeamCity's user and group model: every user and group in memory, with the All Users
// group that holds all users and, directly, every group created without a parent.
package jetbrains.buildServer.users;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jetbrains.buildServer.groups.SUserGroup;
import jetbrains.buildServer.groups.UserGroup;
import jetbrains.buildServer.groups.UserGroupEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UserModel {
  private final List<SUser> myUsers = new ArrayList<>();
  private final List<SUserGroup> myGroups = new ArrayList<>();
  private final InMemoryUserGroup myAllUsersGroup = new InMemoryUserGroup("ALL_USERS_GROUP", "All Users", true);

  public UserModel() {
    myGroups.add(myAllUsersGroup);
  }

  @NotNull
  public InMemoryUser createUser(@NotNull String username, @NotNull String descriptiveName) {
    InMemoryUser user = new InMemoryUser(myUsers.size() + 1, username, descriptiveName);
    myUsers.add(user);
    myAllUsersGroup.addUser(user);
    return user;
  }

  /** A group without a parent goes directly under All Users. */
  @NotNull
  public InMemoryUserGroup createGroup(@NotNull String key, @NotNull String name, @Nullable InMemoryUserGroup parent) {
    InMemoryUserGroup group = new InMemoryUserGroup(key, name, false);
    myGroups.add(group);
    (parent == null ? myAllUsersGroup : parent).addSubgroup(group);
    return group;
  }

  @NotNull
  public List<SUser> getAllUsers() {
    return myUsers;
  }

  /** All groups, All Users included. */
  @NotNull
  public List<SUserGroup> getAllGroups() {
    return myGroups;
  }

  @NotNull
  public UserGroupEx getAllUsersGroup() {
    return myAllUsersGroup;
  }

  public static class InMemoryUser extends InMemoryPropertyHolder implements SUser {
    private final long myId;
    private final String myUsername;
    private final String myDescriptiveName;

    private InMemoryUser(long id, @NotNull String username, @NotNull String descriptiveName) {
      myId = id;
      myUsername = username;
      myDescriptiveName = descriptiveName;
    }

    public long getId() {
      return myId;
    }

    @NotNull
    public String getUsername() {
      return myUsername;
    }

    @NotNull
    public String getDescriptiveName() {
      return myDescriptiveName;
    }
  }

  public static class InMemoryUserGroup extends InMemoryPropertyHolder implements UserGroupEx {
    private final String myKey;
    private final String myName;
    private final boolean myAllUsersGroup;
    private final List<SUser> myDirectUsers = new ArrayList<>();
    private final List<UserGroup> myDirectSubgroups = new ArrayList<>();
    private final List<UserGroup> myParentGroups = new ArrayList<>();

    private InMemoryUserGroup(@NotNull String key, @NotNull String name, boolean allUsersGroup) {
      myKey = key;
      myName = name;
      myAllUsersGroup = allUsersGroup;
    }

    public void addUser(@NotNull SUser user) {
      myDirectUsers.add(user);
    }

    public void addSubgroup(@NotNull InMemoryUserGroup subgroup) {
      myDirectSubgroups.add(subgroup);
      subgroup.myParentGroups.add(this);
    }

    @NotNull
    public String getKey() {
      return myKey;
    }

    @NotNull
    public String getName() {
      return myName;
    }

    /**
     * Always null in this stub, whereas a TeamCity group returns the description it was created
     * with.
     */
    @Nullable
    public String getDescription() {
      return null;
    }

    public boolean isAllUsersGroup() {
      return myAllUsersGroup;
    }

    @NotNull
    public List<UserGroup> getParentGroups() {
      return myParentGroups;
    }

    @NotNull
    public List<SUser> getDirectUsers() {
      return myDirectUsers;
    }

    @NotNull
    public List<UserGroup> getDirectSubgroups() {
      return myDirectSubgroups;
    }

    @NotNull
    public Collection<SUser> getAllUsers() {
      Set<SUser> result = new LinkedHashSet<>(myDirectUsers);
      for (UserGroup subgroup : getAllSubgroups()) {
        result.addAll(((InMemoryUserGroup) subgroup).myDirectUsers);
      }
      return result;
    }

    @NotNull
    public Collection<UserGroup> getAllSubgroups() {
      Set<UserGroup> result = new LinkedHashSet<>();
      for (UserGroup subgroup : myDirectSubgroups) {
        result.add(subgroup);
        result.addAll(((InMemoryUserGroup) subgroup).getAllSubgroups());
      }
      return result;
    }
  }

  private abstract static class InMemoryPropertyHolder implements PropertyHolder {
    private final Map<String, String> myProperties = new HashMap<>();

    @Nullable
    public String getPropertyValue(@NotNull String key) {
      return myProperties.get(key);
    }

    public void setProperty(@NotNull String key, @Nullable String value) {
      if (value == null) {
        myProperties.remove(key);
      } else {
        myProperties.put(key, value);
      }
    }
  }
}
