package com.jetbrains.teamcity.ring.auth;

import com.intellij.openapi.util.Pair;
import com.jetbrains.teamcity.ring.RingId;
import com.jetbrains.teamcity.ring.sync.accounts.RingIdManager;
import com.sun.security.auth.UserPrincipal;

import java.security.Principal;
import java.util.Map;

import jetbrains.buildServer.users.SUser;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the principal of the TeamCity user that a Hub user is bound to.
 */
public class ServerPrincipalCreator {
  @NotNull private final RingIdManager myRingIdManager;

  public ServerPrincipalCreator(@NotNull RingIdManager ringIdManager) {
    myRingIdManager = ringIdManager;
  }

  /** The principal, named by the TeamCity user name, and the user; a Hub user bound to none is an error. */
  @NotNull
  public Pair<Principal, SUser> getServerPrincipal(@NotNull Map<String, ?> options, @NotNull RingId ringId) {
    SUser user = myRingIdManager.getUserRingIdManager().findItemByRingId(ringId);
    if (user == null) {
      throw new IllegalStateException("No TeamCity user is bound to Hub user " + ringId.getId());
    }
    return new Pair<Principal, SUser>(new UserPrincipal(user.getUsername()), user);
  }
}
