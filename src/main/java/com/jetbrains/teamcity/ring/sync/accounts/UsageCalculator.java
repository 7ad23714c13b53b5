package com.jetbrains.teamcity.ring.sync.accounts;

import jetbrains.buildServer.groups.SUserGroup;
import jetbrains.buildServer.users.SUser;

import org.jetbrains.annotations.NotNull;

/**
 * Measures how much a TeamCity user or group is used; of the items bound to one Hub item, the most
 * used one keeps the Hub id.
 */
public interface UsageCalculator {
  int computeUserUsage(@NotNull SUser user);

  int computeGroupUsage(@NotNull SUserGroup userGroup);
}
