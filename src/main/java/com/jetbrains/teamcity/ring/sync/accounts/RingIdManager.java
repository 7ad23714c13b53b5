/*
 * Reads and writes the Hub id and the remembered alias ids of TeamCity users and groups, both
 * stored as item properties through one PropertyRingIdManager per kind. Lookups by Hub id scan the
 * items linearly. updateItemRingId refuses an id that another item already holds, which keeps ids
 * unique within a kind. Only the all-users group id is fetched from Hub, on every call.
 */
package com.jetbrains.teamcity.ring.sync.accounts;

import com.jetbrains.teamcity.ring.RingId;
import com.jetbrains.teamcity.ring.RingSettings;

import java.util.Set;
import java.util.TreeSet;

import javax.ws.rs.core.MediaType;

import jetbrains.buildServer.groups.SUserGroup;
import jetbrains.buildServer.users.PropertyHolder;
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
  /**
   * Property holding the Hub id; ExportUtil treats its absence as not yet exported.
   */
  @NotNull public static final String RING_ID_PROPERTY = "hub.id";
  /**
   * Property holding the sorted, comma-joined alias ids last remembered for the item.
   */
  @NotNull private static final String ALIAS_IDS_PROPERTY = "hub.aliasIds";

  @NotNull private final RingSettings mySettings;
  @NotNull private final ItemRingIdManager<SUser> myUserRingIdManager;
  @NotNull private final ItemRingIdManager<SUserGroup> myUserGroupRingIdManager;

  public RingIdManager(@NotNull UserModel userModel, @NotNull RingSettings settings) {
    mySettings = settings;
    // Items are kept as given and scanned on each lookup.
    myUserRingIdManager = new PropertyRingIdManager<SUser>(userModel.getAllUsers());
    myUserGroupRingIdManager = new PropertyRingIdManager<SUserGroup>(userModel.getAllGroups());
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
    // A null result gives null through createFrom; failures of the request propagate to the
    // caller.
    return RingId.createFrom(mySettings.getAccountsClient().getResource("usergroups/allUsers")
                                       .request(MediaType.APPLICATION_JSON_TYPE).get(UserGroupJSON.class));
  }

  /**
   * The Hub ids of one kind of TeamCity item. One Hub id is held by one item at most.
   */
  public interface ItemRingIdManager<Item> {
    @Nullable
    RingId getRingId(@NotNull Item item);

    @Nullable
    Item findItemByRingId(@NotNull RingId ringId);

    /** Returns false, and changes nothing, when another item holds the id. */
    boolean updateItemRingId(@NotNull Item item, @NotNull RingId ringId);

    void swapItems(@NotNull Item first, @NotNull Item second);

    /**
     * True when the stored aliases equal the given set, compared in the form rememberAliases
     * writes.
     */
    boolean areAliasesSame(@NotNull Item item, @NotNull Set<RingId> aliasIds);

    void rememberAliases(@NotNull Item item, @NotNull Set<RingId> aliasIds);
  }

  private static class PropertyRingIdManager<Item extends PropertyHolder> implements ItemRingIdManager<Item> {
    @NotNull private final Iterable<? extends Item> myItems;

    private PropertyRingIdManager(@NotNull Iterable<? extends Item> items) {
      myItems = items;
    }

    @Nullable
    public RingId getRingId(@NotNull Item item) {
      return RingId.createFrom(item.getPropertyValue(RING_ID_PROPERTY));
    }

    @Nullable
    public Item findItemByRingId(@NotNull RingId ringId) {
      for (Item item : myItems) {
        // Items without the property give a null RingId, which never equals the argument; the
        // first match wins.
        if (ringId.equals(getRingId(item))) {
          return item;
        }
      }
      return null;
    }

    public boolean updateItemRingId(@NotNull Item item, @NotNull RingId ringId) {
      // Example: A holds h1; updating B with h1 finds holder A and returns false, while updating A
      // with h1 rewrites it and returns true. A new id overwrites the item's previous one.
      Item holder = findItemByRingId(ringId);
      if (holder != null && holder != item) {
        return false;
      }
      item.setProperty(RING_ID_PROPERTY, ringId.getId());
      return true;
    }

    public void swapItems(@NotNull Item first, @NotNull Item second) {
      // The first id is saved before it is overwritten, so the two ids are exchanged, an absent id
      // included.
      String firstRingId = first.getPropertyValue(RING_ID_PROPERTY);
      first.setProperty(RING_ID_PROPERTY, second.getPropertyValue(RING_ID_PROPERTY));
      second.setProperty(RING_ID_PROPERTY, firstRingId);
    }

    public boolean areAliasesSame(@NotNull Item item, @NotNull Set<RingId> aliasIds) {
      // An item that never remembered aliases has no property, so the comparison is false.
      return joinIds(aliasIds).equals(item.getPropertyValue(ALIAS_IDS_PROPERTY));
    }

    public void rememberAliases(@NotNull Item item, @NotNull Set<RingId> aliasIds) {
      item.setProperty(ALIAS_IDS_PROPERTY, joinIds(aliasIds));
    }

    @NotNull
    private static String joinIds(@NotNull Set<RingId> ringIds) {
      // The TreeSet sorts and drops duplicates, so {b, a} gives "a,b" whatever the set's iteration
      // order.
      Set<String> ids = new TreeSet<String>();
      for (RingId ringId : ringIds) {
        ids.add(ringId.getId());
      }
      return String.join(",", ids);
    }
  }
}
