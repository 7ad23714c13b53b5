/*
 * Export report for one TeamCity group, described by the group's display name from getName.
 */
package com.jetbrains.teamcity.ring.sync.accounts.export;

import com.jetbrains.teamcity.ring.RingId;

import jetbrains.buildServer.groups.SUserGroup;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UserGroupExportReport extends ExportReport {
  @NotNull private final SUserGroup myUserGroup;

  public UserGroupExportReport(@NotNull SUserGroup userGroup, @Nullable RingId ringId, @Nullable String message, @Nullable String messageType) {
    super(ringId, message, messageType);
    myUserGroup = userGroup;
  }

  @NotNull
  @Override
  public String getItemDescription() {
    // Example: the all-users binding reads "user group NAME: Hub id h1, info: Bound to the Hub
    // all-users group".
    return "user group " + myUserGroup.getName();
  }
}
