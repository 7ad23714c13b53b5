package com.jetbrains.teamcity.ring.sync.accounts.export;

import jetbrains.buildServer.users.SUser;
import jetbrains.jetpass.rest.dto.UserJSON;

import org.jetbrains.annotations.NotNull;

/**
 * Writes one kind of details of a TeamCity user into the user's Hub record.
 */
public interface UserDetailsExporter {
  void exportUserDetails(@NotNull SUser user, @NotNull UserJSON userJSON);
}
