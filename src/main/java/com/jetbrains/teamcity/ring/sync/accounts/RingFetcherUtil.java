/*
 * Keeps local users and groups in line with Hub records that carry alias ids, and turns those
 * records into remote data entries. The update methods move each local item found by an alias id
 * onto the record's main id. They fill allAliasIds with the alias ids that matched local items,
 * and when the main id also has a local item they keep as main whichever item has the highest
 * usage. convertToRemoteDatas later reads that same map, emitting one entry for the main id and
 * one for each matched alias. Users and groups share one generic path through the
 * ItemUsageCalculator and RemoteDataFactory adapters.
 */
package com.jetbrains.teamcity.ring.sync.accounts;

import com.intellij.openapi.diagnostic.Logger;
import com.jetbrains.teamcity.ring.RingConstants;
import com.jetbrains.teamcity.ring.RingId;
import com.jetbrains.teamcity.ring.RingSettingsEx;
import com.jetbrains.teamcity.ring.RingUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jetbrains.buildServer.groups.SUserGroup;
import jetbrains.buildServer.users.SUser;
import jetbrains.buildServer.util.filters.Filter;
import jetbrains.jetpass.api.IdItem;
import jetbrains.jetpass.auth.module.ldap.rest.client.json.LdapdetailsJSON;
import jetbrains.jetpass.rest.dto.DetailsJSON;
import jetbrains.jetpass.rest.dto.UserGroupJSON;
import jetbrains.jetpass.rest.dto.UserJSON;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds only static members and is abstract, so it serves as a namespace and is never
 * instantiated.
 */
public abstract class RingFetcherUtil {
  @NotNull
  private static final Logger LOG = RingConstants.AUTH_LOG;

  public static void updateUserAliasRingIds(@NotNull List<UserJSON> userJSONs,
                                            @NotNull RingIdManager ringIdManager,
                                            @NotNull final UsageCalculator usageCalculator,
                                            @NotNull Map<RingId, Set<RingId>> allAliasIds) {
    // Users pass no filter, so every user record takes part in alias merging.
    updateAliasRingIds(userJSONs, null, ringIdManager.getUserRingIdManager(), new ItemUsageCalculator<SUser>() {
      public int computeUsage(@NotNull SUser user) {
        return usageCalculator.computeUserUsage(user);
      }
    }, allAliasIds);
  }

  public static void updateGroupAliasRingIds(@NotNull List<UserGroupJSON> groupJSONs,
                                             @NotNull RingIdManager ringIdManager,
                                             @NotNull final UsageCalculator usageCalculator,
                                             @NotNull Map<RingId, Set<RingId>> allAliasIds) {
    final RingId allUsersGroupRingId = ringIdManager.getAllUsersGroupRingId();
    // The all-users group is skipped so its id is never re-pointed or merged with other groups.
    updateAliasRingIds(groupJSONs, new Filter<RingId>() {
      public boolean accept(@NotNull RingId ringId) {
        return !ringId.equals(allUsersGroupRingId);
      }
    }, ringIdManager.getUserGroupRingIdManager(), new ItemUsageCalculator<SUserGroup>() {
      public int computeUsage(@NotNull SUserGroup userGroup) {
        return usageCalculator.computeGroupUsage(userGroup);
      }
    }, allAliasIds);
  }

  /**
   * Обновление Ring-идентификаторов TC-объектов по новому набору записей.
   * Для каждой записи TC-объекты, найденные по alias-идентификаторам,
   * получают основной Ring-идентификатор записи.
   * Найденные alias-идентификаторы сохраняются в allAliasIds,
   * после чего выбирается главный TC-объект с максимальной загрузкой.
   */
  private static <ItemJSON extends IdItem, Item> void updateAliasRingIds(
    @NotNull List<ItemJSON> itemJSONs,
    @Nullable Filter<RingId> filter,
    @NotNull RingIdManager.ItemRingIdManager<Item> ringIdManager,
    @NotNull ItemUsageCalculator<Item> usageCalculator,
    @NotNull Map<RingId, Set<RingId>> allAliasIds) {
    for (ItemJSON itemJSON : itemJSONs) {
      RingId mainId = RingId.createFrom(itemJSON);
      if (filter != null && !filter.accept(mainId)) {
        continue;
      }
      // ringAliasIds keeps every alias from the record. tcAliasIds is a copy that the loop below
      // prunes to the aliases that matched a local item, so the two sets can differ.
      Set<RingId> ringAliasIds = RingUtil.getAliasIds(itemJSON);
      List<Item> tcAliasItems = new ArrayList<Item>();
      Set<RingId> tcAliasIds = new HashSet<RingId>(ringAliasIds);
      for (Iterator<RingId> it = tcAliasIds.iterator(); it.hasNext();) {
        RingId aliasRingId = it.next();
        Item tcAliasItem = ringIdManager.findItemByRingId(aliasRingId);
        if (tcAliasItem != null) {
          tcAliasItems.add(tcAliasItem);
          ringIdManager.updateItemRingId(tcAliasItem, mainId);
        } else {
          // Removing through the iterator is what lets the set be pruned while it is being walked.
          it.remove();
        }
      }
      // A record with no matching local alias item leaves allAliasIds untouched. Otherwise put
      // replaces any earlier set for the same main id.
      if (!tcAliasItems.isEmpty()) {
        allAliasIds.put(mainId, tcAliasIds);
        Item mainItem = ringIdManager.findItemByRingId(mainId);
        if (mainItem != null) {
          chooseMainItem(mainItem, tcAliasItems, ringAliasIds, ringIdManager, usageCalculator);
        }
      }
    }
  }


  /**
   * oldMainItem - объект, найденный по основному Ring-идентификатору.
   * Выбираем TC-объект с максимальной загрузкой.
   * Если он не соответствует текущему главному, меняем их местами.
   * Запоминаем aliases для главного объекта.
   */
  private static <Item> void chooseMainItem(@NotNull Item oldMainItem,
                                            @NotNull List<Item> tcAliasItems,
                                            @NotNull Set<RingId> ringAliasIds,
                                            @NotNull RingIdManager.ItemRingIdManager<Item> ringIdManager,
                                            @NotNull ItemUsageCalculator<Item> usageCalculator) {
    // aliases уже запомнены для текущего объекта - ничего не делаем
    if (ringIdManager.areAliasesSame(oldMainItem, ringAliasIds)) {
      // rememberAliases below stores the record's full alias set. On a later run with unchanged
      // aliases this check therefore returns early, and no usage is computed.
      return;
    }


    // текущий
    Item newMainItem = oldMainItem;
    int newMainItemUsage = usageCalculator.computeUsage(oldMainItem);
    for (Item aliasItem : tcAliasItems) {
      int aliasItemUsage = usageCalculator.computeUsage(aliasItem);
      // The comparison is strict, so a tie keeps the current item. For example, main usage 5 with
      // aliases at 3 and 7 picks the alias at 7; with aliases at 5 and 5 the main stays.
      if (aliasItemUsage > newMainItemUsage) {
        newMainItem = aliasItem;
        newMainItemUsage = aliasItemUsage;
      }
    }
    if (newMainItem != oldMainItem) {
      // меняем местами ring id
      ringIdManager.swapItems(oldMainItem, newMainItem);
    }
    // Runs whether or not a swap happened, and stores the unpruned alias set from the record
    // against the chosen item.
    ringIdManager.rememberAliases(newMainItem, ringAliasIds);
  }

  /**
   * Конвертация source-записи ItemJSON в remote-запись T (User/AuthorityGroup).
   * TC-пользователь/группа может отсутствовать при создании записи.
   */
  @Nullable
  public static <T, Item, ItemJSON extends IdItem> List<T> convertToRemoteDatas(@Nullable List<ItemJSON> itemJSONs,
                                                                                @Nullable Filter<RingId> filter,
                                                                                @NotNull RemoteDataFactory<T, ItemJSON, Item> factory,
                                                                                @NotNull RingIdManager.ItemRingIdManager<Item> ringIdManager,
                                                                                @NotNull Map<RingId, Set<RingId>> allAliasIds) {
    // A null list yields null rather than an empty list; an empty list yields an empty one.
    if (itemJSONs == null) {
      return null;
    }
    List<T> result = new ArrayList<T>();
    for (ItemJSON itemJSON : itemJSONs) {
      RingId ringId = RingId.createFrom(itemJSON);
      if (filter != null && !filter.accept(ringId)) {
        continue;
      }
      // Reads the map filled by the update methods. With an empty map, every record gets a null
      // main item and no alias entries.
      Set<RingId> aliasIds = allAliasIds.get(ringId);
      Item mainItem = null;
      // The local main item is looked up only when the record has matched aliases; otherwise the
      // factory gets null, as for a record whose user or group does not exist yet.
      if (aliasIds != null && !aliasIds.isEmpty()) {
        mainItem = ringIdManager.findItemByRingId(ringId);
      }
      try {
        // A factory failure is logged and only that entry is dropped, so the rest of the list is
        // still built.
        result.add(factory.createRemoteData(itemJSON, ringId, mainItem));
      } catch (Exception e) {
        LOG.warnAndDebugDetails("Failed to load remote user data", e);
      }
      // Each alias with a local item adds one more entry built from the same record under the
      // alias id. For example, main M with aliases {A} gives two entries, (M, main item) and (A,
      // A's item).
      if (aliasIds != null) {
        for (RingId aliasId : aliasIds) {
          Item aliasItem = ringIdManager.findItemByRingId(aliasId);
          if (aliasItem != null) {
            try {
              result.add(factory.createRemoteData(itemJSON, aliasId, aliasItem));
            } catch (Exception e) {
              LOG.warnAndDebugDetails("Failed to load remote user data", e);
            }
          }
        }
      }
    }
    return result;
  }

  @Nullable
  public static String getUsername(@NotNull UserJSON userJSON, @NotNull RingSettingsEx ringSettings) {
    // The settings decide whether the name comes from the LDAP details or from the Hub login;
    // either branch may give null.
    return ringSettings.mustGetLoginFromLdap() ? getLoginFromLdap(userJSON) : userJSON.getLogin();
  }

  @Nullable
  private static String getLoginFromLdap(@NotNull UserJSON userJSON) {
    Iterable<DetailsJSON> detailsJSONs = userJSON.getDetails();
    if (detailsJSONs != null) {
      // The first LDAP details entry wins. Null is returned when there are no details or none of
      // them is LDAP.
      for (DetailsJSON detailsJSON : detailsJSONs) {
        if (detailsJSON instanceof LdapdetailsJSON) {
          return ((LdapdetailsJSON) detailsJSON).getUserid();
        }
      }
    }
    return null;
  }

  /**
   * Lets the one generic merge routine compare users and groups; each public entry point supplies
   * its own adapter over UsageCalculator.
   */
  private interface ItemUsageCalculator<Item> {
    int computeUsage(@NotNull Item item);
  }

  /**
   * May throw; convertToRemoteDatas catches the exception and skips that single entry.
   */
  public interface RemoteDataFactory<T, ItemJSON, Item> {
    @NotNull
    T createRemoteData(@NotNull ItemJSON itemJSON, @NotNull RingId ringId, @Nullable Item mainItem) throws Exception;
  }
}
