package com.jetbrains.teamcity.ring.sync.accounts;

import com.jetbrains.teamcity.ring.RingId;
import com.jetbrains.teamcity.ring.RingSettings;

import java.util.Set;
import java.util.TreeSet;

import javax.ws.rs.core.MediaType;

import jetbrains.buildServer.groups.SUserGroup;
import jetbrains.buildServer.users.SUser;
import jetbrains.buildServer.users.UserModel;
import jetbrains.jetpass.rest.dto.UserGroupJSON;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Binds TeamCity users and groups to Hub items. The Hub id, and the alias ids last seen for it, are
 * kept as properties of the TeamCity item.
 */
public class RingIdManager {
  @NotNull public static final String RING_ID_PROPERTY = "hub.id";
  @NotNull private static final String ALIAS_IDS_PROPERTY = "hub.aliasIds";

  @NotNull private final UserModel myUserModel;
  @NotNull private final RingSettings mySettings;

  @NotNull private final ItemRingIdManager<SUser> myUserRingIdManager = new ItemRingIdManager<SUser>() {
    @NotNull
    @Override
    protected Iterable<SUser> getAllItems() {
      return myUserModel.getAllUsers();
    }

    @Nullable
    @Override
    protected String getProperty(@NotNull SUser user, @NotNull String key) {
      return user.getPropertyValue(key);
    }

    @Override
    protected void setProperty(@NotNull SUser user, @NotNull String key, @Nullable String value) {
      user.setProperty(key, value);
    }
  };

  @NotNull private final ItemRingIdManager<SUserGroup> myUserGroupRingIdManager = new ItemRingIdManager<SUserGroup>() {
    @NotNull
    @Override
    protected Iterable<SUserGroup> getAllItems() {
      return myUserModel.getAllGroups();
    }

    @Nullable
    @Override
    protected String getProperty(@NotNull SUserGroup userGroup, @NotNull String key) {
      return userGroup.getPropertyValue(key);
    }

    @Override
    protected void setProperty(@NotNull SUserGroup userGroup, @NotNull String key, @Nullable String value) {
      userGroup.setProperty(key, value);
    }
  };

  public RingIdManager(@NotNull UserModel userModel, @NotNull RingSettings settings) {
    myUserModel = userModel;
    mySettings = settings;
  }

  @NotNull
  public ItemRingIdManager<SUser> getUserRingIdManager() {
    return myUserRingIdManager;
  }

  @NotNull
  public ItemRingIdManager<SUserGroup> getUserGroupRingIdManager() {
    return myUserGroupRingIdManager;
  }

  @Nullable
  public RingId getUserRingId(@NotNull SUser user) {
    return myUserRingIdManager.getRingId(user);
  }

  @Nullable
  public RingId getUserGroupRingId(@NotNull SUserGroup userGroup) {
    return myUserGroupRingIdManager.getRingId(userGroup);
  }

  /** The id of Hub's group of all users, asked of Hub on each call. */
  @Nullable
  public RingId getAllUsersGroupRingId() {
    return RingId.createFrom(mySettings.getAccountsClient().getResource("usergroups/allUsers")
                                       .request(MediaType.APPLICATION_JSON_TYPE).get(UserGroupJSON.class));
  }

  /**
   * The Hub ids of one kind of TeamCity item. One Hub id is held by one item at most.
   */
  public abstract static class ItemRingIdManager<Item> {
    @NotNull
    protected abstract Iterable<? extends Item> getAllItems();

    @Nullable
    protected abstract String getProperty(@NotNull Item item, @NotNull String key);

    protected abstract void setProperty(@NotNull Item item, @NotNull String key, @Nullable String value);

    @Nullable
    public RingId getRingId(@NotNull Item item) {
      return RingId.createFrom(getProperty(item, RING_ID_PROPERTY));
    }

    @Nullable
    public Item findItemByRingId(@NotNull RingId ringId) {
      for (Item item : getAllItems()) {
        if (ringId.equals(getRingId(item))) {
          return item;
        }
      }
      return null;
    }

    /** Returns false, and changes nothing, when another item holds the id. */
    public boolean updateItemRingId(@NotNull Item item, @NotNull RingId ringId) {
      Item holder = findItemByRingId(ringId);
      if (holder != null && holder != item) {
        return false;
      }
      setProperty(item, RING_ID_PROPERTY, ringId.getId());
      return true;
    }

    public void swapItems(@NotNull Item first, @NotNull Item second) {
      String firstRingId = getProperty(first, RING_ID_PROPERTY);
      setProperty(first, RING_ID_PROPERTY, getProperty(second, RING_ID_PROPERTY));
      setProperty(second, RING_ID_PROPERTY, firstRingId);
    }

    public boolean areAliasesSame(@NotNull Item item, @NotNull Set<RingId> aliasIds) {
      return joinIds(aliasIds).equals(getProperty(item, ALIAS_IDS_PROPERTY));
    }

    public void rememberAliases(@NotNull Item item, @NotNull Set<RingId> aliasIds) {
      setProperty(item, ALIAS_IDS_PROPERTY, joinIds(aliasIds));
    }

    @NotNull
    private static String joinIds(@NotNull Set<RingId> ringIds) {
      Set<String> ids = new TreeSet<String>();
      for (RingId ringId : ringIds) {
        ids.add(ringId.getId());
      }
      return String.join(",", ids);
    }
  }
}
