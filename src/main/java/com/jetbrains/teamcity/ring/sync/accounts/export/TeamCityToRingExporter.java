/*
 * Exports the TeamCity users and user groups under a chosen root group to Hub through the import
 * client, in up to three posts: users first, then groups with their direct user members, then the
 * links between groups and their subgroups. runExport resets the export log, checks Hub status,
 * collects users and groups, and then drives the import steps. Each import step fills a shared
 * "current items" list whose order must match the order of the report items Hub returns, because
 * handleReport pairs them by index and then clears the list. The membership posts refer to Hub IDs
 * read from the RingIdManager, which handleReport updates from the earlier posts of the same run.
 * runExport is synchronized because these instance lists are reused on every call.
 */
package com.jetbrains.teamcity.ring.sync.accounts.export;

import com.intellij.openapi.diagnostic.Logger;
import com.jetbrains.teamcity.ring.HubStatusProvider;
import com.jetbrains.teamcity.ring.RingConstants;
import com.jetbrains.teamcity.ring.RingId;
import com.jetbrains.teamcity.ring.RingSettings;
import com.jetbrains.teamcity.ring.RingUtil;
import com.jetbrains.teamcity.ring.sync.accounts.RingIdManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import jetbrains.buildServer.groups.SUserGroup;
import jetbrains.buildServer.groups.UserGroup;
import jetbrains.buildServer.groups.UserGroupEx;
import jetbrains.buildServer.users.SUser;
import jetbrains.buildServer.users.User;
import jetbrains.buildServer.util.ExceptionUtil;
import jetbrains.buildServer.util.StringUtil;
import jetbrains.jetpass.importing.client.ImportClient;
import jetbrains.jetpass.importing.dto.json.ImportReportJSON;
import jetbrains.jetpass.importing.dto.json.ItemJSON;
import jetbrains.jetpass.importing.dto.json.MessageJSON;
import jetbrains.jetpass.importing.dto.json.UserBundleJSON;
import jetbrains.jetpass.importing.dto.json.UserGroupBundleJSON;
import jetbrains.jetpass.rest.dto.ErrorJSON;
import jetbrains.jetpass.rest.dto.UserGroupJSON;
import jetbrains.jetpass.rest.dto.UserJSON;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @noinspection ConstantConditions
 */
public class TeamCityToRingExporter {
  @NotNull private static final Logger LOG = RingConstants.AUTH_LOG;
  /**
   * Prepended to the warning and error log messages that runExport writes when it aborts.
   */
  @NotNull public static final String EXPORT_ERROR_MESSAGE_PREFIX = "Failed to export data to Hub: ";

  @NotNull private final RingSettings mySettings;
  @NotNull private final HubStatusProvider myHubStatusProvider;
  @NotNull private final AllUsersGroupExporter myAllUsersGroupExporter;
  @NotNull private final ExportLog myExportLog;
  @NotNull private final RingIdManager myRingIdManager;

  /**
   * Users in the pending users post, in posted order. handleReport maps the i-th report item to
   * the i-th entry and then empties this list.
   */
  @NotNull private final List<SUser> myCurrentUsers = new ArrayList<>();
  /**
   * Groups in the pending groups post, in posted order. addUsers also relies on its indexes
   * matching the posted group JSON list.
   */
  @NotNull private final List<SUserGroup> myCurrentGroups = new ArrayList<>();
  /**
   * Direct parents of the root group, gathered so the membership post can link the root under
   * them. Cleared at the next collection or after a membership post.
   */
  @NotNull private final List<SUserGroup> myRootGroupToExportDirectParents = new ArrayList<>();

  public TeamCityToRingExporter(@NotNull RingSettings settings,
                                @NotNull HubStatusProvider hubStatusProvider,
                                @NotNull AllUsersGroupExporter allUsersGroupExporter,
                                @NotNull ExportLog exportLog,
                                @NotNull RingIdManager ringIdManager) {
    mySettings = settings;
    myHubStatusProvider = hubStatusProvider;
    myAllUsersGroupExporter = allUsersGroupExporter;
    myExportLog = exportLog;
    myRingIdManager = ringIdManager;
  }

  /**
   * Hub status is checked and every user and group is collected before any request is sent. A
   * disabled step gets a null list and is not run.
   */
  public synchronized void runExport(@NotNull SUserGroup rootUserGroupToExport,
                                     @NotNull List<UserDetailsExporter> userDetailsProviders,
                                     boolean exportUsers,
                                     boolean exportUserGroups) throws ExportException {
    // The log is reset before the status check, so a run that aborts early leaves an empty log
    // rather than entries from an earlier run.
    myExportLog.reset();

    {
      // Any non-null error message from the Hub status aborts the run before anything is collected
      // or posted.
      String errorMessage = myHubStatusProvider.getActualHubStatus().getErrorMessage();
      if (errorMessage != null) {
        LOG.warn(EXPORT_ERROR_MESSAGE_PREFIX + errorMessage);
        throw new ExportException(errorMessage);
      }
    }

    // A null list here makes importGroups skip addUsers, so groups are posted without user lists.
    List<SUser> allUsers = exportUsers ? getAllUsers(rootUserGroupToExport) : null;
    // Throws ExportException for a group with several parents before any request is made.
    List<SUserGroup> allUserGroups = exportUserGroups ? getAllUserGroups(rootUserGroupToExport) : null;

    ImportClient importClient = new ImportClient(mySettings.getAccountsClient());

    try {
      if (exportUsers) {
        importUsers(importClient, allUsers, userDetailsProviders);
      }

      if (exportUserGroups) {
        importGroups(importClient, allUserGroups, allUsers);
        importGroupMembership(importClient, allUserGroups);
      }
    } catch (WebApplicationException e) {
      // For HTTP failures, the user-facing message is taken from the response body by
      // getDisplayErrorMessage. Other exceptions use the generic display message.
      LOG.error(RingUtil.buildWebApplicationErrorLogMessage(EXPORT_ERROR_MESSAGE_PREFIX, e), e);
      throw new ExportException(getDisplayErrorMessage(e));
    } catch (Exception e) {
      LOG.error(EXPORT_ERROR_MESSAGE_PREFIX + e, e);
      throw new ExportException(ExceptionUtil.getDisplayMessage(e));
    }
  }

  /**
   * Users that are not SUser instances are skipped without notice.
   */
  @NotNull
  private static List<SUser> getAllUsers(@NotNull SUserGroup rootUserGroupToExport) {
    List<SUser> allUsers = new ArrayList<>();
    for (User user : rootUserGroupToExport.getAllUsers()) {
      if (user instanceof SUser) {
        allUsers.add((SUser) user);
      }
    }
    return allUsers;
  }

  /**
   * Returns the root first, then subgroups in getAllSubgroups order, deduplicated by key. The
   * LinkedHashMap keeps the first position, so a group reachable twice appears once. Every group
   * kept must pass checkUserGroup.
   */
  @NotNull
  private List<SUserGroup> getAllUserGroups(@NotNull SUserGroup rootUserGroupToExport) throws ExportException {
    LinkedHashMap<String, SUserGroup> allUserGroups = new LinkedHashMap<>();

    // Parents are recorded only when the root itself is to be exported. Otherwise the list stays
    // empty and no parent link is posted.
    myRootGroupToExportDirectParents.clear();
    if (ExportUtil.isToExport(rootUserGroupToExport)) {
      for (UserGroup parentGroup : rootUserGroupToExport.getParentGroups()) {
        if (parentGroup instanceof SUserGroup) {
          myRootGroupToExportDirectParents.add((SUserGroup) parentGroup);
        }
      }
    }

    checkUserGroup(rootUserGroupToExport);
    allUserGroups.put(rootUserGroupToExport.getKey(), rootUserGroupToExport);

    for (UserGroup userGroup : rootUserGroupToExport.getAllSubgroups()) {
      String key = userGroup.getKey();
      if (!allUserGroups.containsKey(key) && userGroup instanceof SUserGroup) {
        checkUserGroup(userGroup);
        allUserGroups.put(key, (SUserGroup) userGroup);
      }
    }
    return new ArrayList<>(allUserGroups.values());
  }

  /**
   * A group with two or more parents aborts the whole export. A group with zero or one parent
   * passes.
   */
  private static void checkUserGroup(@NotNull UserGroup userGroup) throws ExportException {
    if (userGroup.getParentGroups().size() > 1) {
      throw new ExportException("Cannot export user group \"" + userGroup.getName() + "\" since it has several parent groups");
    }
  }

  // Tries the known error body formats one after another, falling back to the exception text
  @NotNull
  private static String getDisplayErrorMessage(@NotNull WebApplicationException e) {
    Response response = e.getResponse();

    try {
      // The cast also fails when "value" is not a String, which falls through to the next format
      // like a null value does.
      return assertNotNull((String) response.readEntity(Map.class).get("value"));
    } catch (Exception ignored) {
    }

    try {
      return assertNotNull(response.readEntity(ErrorJSON.class).getError_description());
    } catch (Exception ignored) {
    }

    try {
      // notNullize substitutes the exception message when the body text is null.
      return StringUtil.notNullize(response.readEntity(String.class), e.getMessage());
    } catch (Exception ignored) {
    }

    return e.toString();
  }

  @NotNull
  private static String assertNotNull(@Nullable String s) {
    if (s == null) {
      throw new IllegalArgumentException();
    }
    return s;
  }

  private void importUsers(@NotNull ImportClient importClient,
                           @NotNull List<SUser> allUsers,
                           @NotNull List<UserDetailsExporter> userDetailsExporters) {
    // Null when no user passes isToExport; then nothing is posted and no report is handled.
    UserBundleJSON userBundleJSON = createUserBundleJSON(allUsers, userDetailsExporters);
    if (userBundleJSON != null) {
      // handleReport stores the Hub IDs returned here. addUsers later reads them to fill group
      // user lists.
      handleReport(importClient.getUsersImportClient().post(userBundleJSON),
                   myCurrentUsers,
                   myRingIdManager.getUserRingIdManager(),
                   myExportLog,
                   "user",
                   new ExportReportFactory<SUser>() {
                     @NotNull
                     @Override
                     public ExportReport createExportReport(@NotNull SUser user,
                                                            @Nullable RingId ringId,
                                                            @Nullable String message,
                                                            @Nullable String messageType) {
                       return new UserExportReport(user, ringId, message, messageType);
                     }
                   });
    }
  }

  @Nullable
  private UserBundleJSON createUserBundleJSON(@NotNull List<SUser> allUsers,
                                              @NotNull List<UserDetailsExporter> userDetailsExporters) {
    // Cleared before filling so that it lines up exactly with the user list built below.
    myCurrentUsers.clear();

    List<UserJSON> users = new ArrayList<>();
    for (SUser user : allUsers) {
      if (ExportUtil.isToExport(user)) {
        // The JSON entry and myCurrentUsers are appended together, which keeps their indexes
        // equal.
        users.add(createUserJSON(user, userDetailsExporters));
        myCurrentUsers.add(user);
      }
    }
    if (users.isEmpty()) {
      return null;
    } else {
      UserBundleJSON result = new UserBundleJSON();
      result.setUsers(users);
      return result;
    }
  }

  @NotNull
  private UserJSON createUserJSON(@NotNull SUser user, @NotNull List<UserDetailsExporter> userDetailsExporters) {
    UserJSON userJSON = new UserJSON();
    userJSON.setLogin(user.getUsername());
    userJSON.setName(user.getDescriptiveName());

    for (UserDetailsExporter userDetailsExporter : userDetailsExporters) {
      userDetailsExporter.exportUserDetails(user, userJSON);
    }
    return userJSON;
  }

  private void importGroups(@NotNull ImportClient importClient,
                            @NotNull List<SUserGroup> allUserGroups,
                            @Nullable List<SUser> allUsers) {
    // Null when no group qualifies; then no groups post and no report handling happen.
    UserGroupBundleJSON userGroupBundleJSON = createUserGroupBundleJSON(allUserGroups, allUsers);
    if (userGroupBundleJSON != null) {
      handleReport(importClient.getUsersGroupImportClient().post(userGroupBundleJSON),
                   myCurrentGroups,
                   myRingIdManager.getUserGroupRingIdManager(),
                   myExportLog,
                   "user group",
                   new ExportReportFactory<SUserGroup>() {
                     @NotNull
                     @Override
                     public ExportReport createExportReport(@NotNull SUserGroup userGroup,
                                                            @Nullable RingId ringId,
                                                            @Nullable String message,
                                                            @Nullable String messageType) {
                       return new UserGroupExportReport(userGroup, ringId, message, messageType);
                     }
                   });
    }
  }

  @Nullable
  private UserGroupBundleJSON createUserGroupBundleJSON(@NotNull List<SUserGroup> allUserGroups,
                                                        @Nullable List<SUser> allUsers) {
    // Cleared before filling so that its indexes match the group JSON list, which both addUsers
    // and handleReport depend on.
    myCurrentGroups.clear();
    List<UserGroupJSON> groups = new ArrayList<>();

    for (SUserGroup group : allUserGroups) {
      // The all-users group is never put in the bundle. It goes to the separate exporter, which
      // may add its own report to the log.
      if (isAllUsersGroup(group)) {
        exportAllUsersGroupIfNeeded();
      } else if (ExportUtil.isToExport(group)) {
        groups.add(createUserGroupJSON(group));
        myCurrentGroups.add(group);
      }
    }
    if (allUsers != null) {
      addUsers(groups, allUsers);
    }
    // An empty bundle still leaves the all-users exporter's work done above.
    if (groups.isEmpty()) {
      return null;
    } else {
      UserGroupBundleJSON result = new UserGroupBundleJSON();
      result.setGroups(groups);
      return result;
    }
  }

  private static boolean isAllUsersGroup(@NotNull SUserGroup userGroup) {
    return userGroup instanceof UserGroupEx && ((UserGroupEx) userGroup).isAllUsersGroup();
  }


  private void exportAllUsersGroupIfNeeded() {
    ExportReport report = myAllUsersGroupExporter.exportAllUsersGroupIfNeeded();
    if (report != null) {
      myExportLog.log(report);
    }
  }

  @NotNull
  private UserGroupJSON createUserGroupJSON(@NotNull SUserGroup group) {
    UserGroupJSON userGroupJSON = new UserGroupJSON();
    userGroupJSON.setName(group.getName());
    userGroupJSON.setDescription(group.getDescription());
    return userGroupJSON;
  }

  /**
   * Users without a known Hub ID are left out of every group's list. Only direct users are listed,
   * not users inherited through subgroups.
   */
  private void addUsers(@NotNull List<UserGroupJSON> groups, @NotNull List<SUser> allUsers) {
    // Keyed by TeamCity user ID; each value holds only the Hub ID.
    Map<Long, UserJSON> index = new HashMap<>();
    for (SUser user : allUsers) {
      RingId userRingId = myRingIdManager.getUserRingId(user);
      if (userRingId != null) {
        UserJSON userJSON = new UserJSON();
        userJSON.setId(userRingId.getId());
        index.put(user.getId(), userJSON);
      }
    }

    // Depends on groups and myCurrentGroups having the same length and order, as
    // createUserGroupBundleJSON builds them together.
    for (int i = 0; i < groups.size(); i++) {
      UserGroupJSON userGroupJSON = groups.get(i);
      List<UserJSON> users = new ArrayList<>();
      for (User user : myCurrentGroups.get(i).getDirectUsers()) {
        UserJSON userJSON = index.get(user.getId());
        if (userJSON != null) {
          users.add(userJSON);
        }
      }
      userGroupJSON.setUsers(users);
    }
  }

  /**
   * The i-th report item is paired with the i-th posted item. If Hub returns an ID and the manager
   * refuses it because another item has that ID, an error entry is logged. Otherwise Hub's own
   * message and type are logged, with a possibly null ID. A null item list logs nothing.
   */
  private static <Item> void handleReport(@NotNull ImportReportJSON report,
                                          @NotNull List<Item> currentItems,
                                          @NotNull RingIdManager.ItemRingIdManager<Item> ringIdManager,
                                          @NotNull ExportLog exportLog,
                                          @NotNull String itemDescription,
                                          @NotNull ExportReportFactory<Item> exportReportFactory) {
    try {
      Iterable<ItemJSON> itemJSONs = report.getItems();
      if (itemJSONs == null) {
        return;
      }

      // report items are matched to the posted items by position
      int i = 0;
      for (ItemJSON itemJSON : itemJSONs) {
        Item item = currentItems.get(i++);

        RingId ringId = RingId.createFrom(itemJSON.getId());
        if (ringId != null && !ringIdManager.updateItemRingId(item, ringId)) {
          exportLog.log(exportReportFactory.createExportReport(item,
                                                               ringId,
                                                               "Failed to update " + itemDescription + " Hub ID: " +
                                                               "another " + itemDescription + " has the same Hub ID",
                                                               "error"));
        } else {
          MessageJSON messageJSON = itemJSON.getMessage();
          exportLog.log(exportReportFactory.createExportReport(item, ringId, getMessageValue(messageJSON), getMessageType(messageJSON)));
        }
      }
    } finally {
      // Runs even on early return or exception, so posted items never carry over into the next
      // post.
      currentItems.clear();
    }
  }

  /**
   * Runs after importGroups so that the groups just created have Hub IDs. The response of this
   * post is not examined.
   */
  private void importGroupMembership(@NotNull ImportClient importClient, @NotNull List<SUserGroup> allUserGroups) {
    UserGroupBundleJSON userGroupBundleJSON = createGroupMembershipBundleJSON(allUserGroups);
    if (userGroupBundleJSON != null) {
      importClient.getUsersGroupImportClient().post(userGroupBundleJSON);
      // Parents are cleared only after a post is actually made.
      myRootGroupToExportDirectParents.clear();
    }
  }

  @Nullable
  private UserGroupBundleJSON createGroupMembershipBundleJSON(@NotNull List<SUserGroup> allUserGroups) {
    List<UserGroupJSON> groups = collectGroupMembership(allUserGroups);
    if (groups.isEmpty()) {
      return null;
    } else {
      UserGroupBundleJSON result = new UserGroupBundleJSON();
      result.setGroups(groups);
      return result;
    }
  }

  @NotNull
  private List<UserGroupJSON> collectGroupMembership(@NotNull List<SUserGroup> allUserGroups) {
    // Parents come first so the root can appear as their subgroup. Example: parent P with ID p1,
    // root R with ID r1, and child C with no ID yield P with subgroups [R] and R with subgroups
    // [].
    List<SUserGroup> allUserGroupsExtended = new ArrayList<>();
    allUserGroupsExtended.addAll(myRootGroupToExportDirectParents);
    allUserGroupsExtended.addAll(allUserGroups);

    Map<String, UserGroupJSON> index = new HashMap<>();
    for (SUserGroup group : allUserGroupsExtended) {
      RingId groupRingId = myRingIdManager.getUserGroupRingId(group);
      if (groupRingId != null) {
        UserGroupJSON userGroupJSON = new UserGroupJSON();
        userGroupJSON.setId(groupRingId.getId());
        index.put(group.getKey(), userGroupJSON);
      }
    }

    List<UserGroupJSON> groupMembership = new ArrayList<>();
    // Groups without a Hub ID are skipped, and subgroups without one are dropped from the lists.
    // Groups with no qualifying subgroup are still sent with an empty list.
    for (SUserGroup group : allUserGroupsExtended) {
      UserGroupJSON userGroupJSON = index.get(group.getKey());
      if (userGroupJSON == null) {
        continue;
      }
      List<UserGroupJSON> subgroups = new ArrayList<>();
      for (UserGroup subgroup : group.getDirectSubgroups()) {
        UserGroupJSON subgroupJSON = index.get(subgroup.getKey());
        if (subgroupJSON != null) {
          subgroups.add(subgroupJSON);
        }
      }
      userGroupJSON.setSubgroups(subgroups);
      groupMembership.add(userGroupJSON);
    }
    return groupMembership;
  }

  @Nullable
  private static String getMessageValue(@Nullable MessageJSON messageJSON) {
    return messageJSON == null ? null : messageJSON.getValue();
  }

  @Nullable
  private static String getMessageType(@Nullable MessageJSON messageJSON) {
    return messageJSON == null ? null : messageJSON.getType();
  }

  /**
   * Lets the generic handleReport build the user- or group-specific report type for each item.
   */
  private interface ExportReportFactory<Item> {
    @NotNull
    ExportReport createExportReport(@NotNull Item item,
                                    @Nullable RingId ringId,
                                    @Nullable String message,
                                    @Nullable String messageType);
  }
}
