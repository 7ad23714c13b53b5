package com.jetbrains.teamcity.ring.sync.accounts.export;

import com.jetbrains.teamcity.ring.RingId;
import com.jetbrains.teamcity.ring.sync.accounts.RingIdManager;

import jetbrains.buildServer.groups.UserGroupEx;
import jetbrains.buildServer.users.UserModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * TeamCity's All Users group is not created in Hub: it is bound to Hub's own all-users group.
 */
public class AllUsersGroupExporter {
  @NotNull private final UserModel myUserModel;
  @NotNull private final RingIdManager myRingIdManager;

  public AllUsersGroupExporter(@NotNull UserModel userModel, @NotNull RingIdManager ringIdManager) {
    myUserModel = userModel;
    myRingIdManager = ringIdManager;
  }

  /** Binds the group when it has no Hub id yet and reports that; else returns null. */
  @Nullable
  public ExportReport exportAllUsersGroupIfNeeded() {
    UserGroupEx allUsersGroup = myUserModel.getAllUsersGroup();
    if (!ExportUtil.isToExport(allUsersGroup)) {
      return null;
    }
    RingId ringId = myRingIdManager.getAllUsersGroupRingId();
    if (ringId == null || !myRingIdManager.getUserGroupRingIdManager().updateItemRingId(allUsersGroup, ringId)) {
      return new UserGroupExportReport(allUsersGroup, ringId, "Failed to bind to the Hub all-users group", "error");
    }
    return new UserGroupExportReport(allUsersGroup, ringId, "Bound to the Hub all-users group", "info");
  }
}
