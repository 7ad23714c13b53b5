/*
 * Checks RingFetcherUtil against local users whose usage counts are set per test. Alias handling
 * rebinds Hub ids among local users by usage and records the aliases it saw. Conversion then makes
 * one value per bound id. Username lookup chooses between the Hub login and the LDAP user id by
 * the login.from.ldap setting. The usage calculator reads myUsage, so every user a run touches
 * needs an entry there.
 */
package com.jetbrains.teamcity.ring.sync.accounts;

import com.jetbrains.teamcity.ring.RingId;
import com.jetbrains.teamcity.ring.TestSupport;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jetbrains.buildServer.groups.SUserGroup;
import jetbrains.buildServer.users.SUser;
import jetbrains.buildServer.users.UserModel;
import jetbrains.jetpass.rest.dto.UserJSON;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class RingFetcherUtilTest {
  private final UserModel myUserModel = new UserModel();
  private final Map<SUser, Integer> myUsage = new HashMap<SUser, Integer>();
  /**
   * Unboxes the map value, so a user with no entry throws NullPointerException; group usage
   * throws, so these runs must never ask for it.
   */
  private final UsageCalculator myUsageCalculator = new UsageCalculator() {
    public int computeUserUsage(SUser user) {
      return myUsage.get(user);
    }

    public int computeGroupUsage(SUserGroup userGroup) {
      throw new UnsupportedOperationException();
    }
  };

  @Test
  public void bindsTheMostUsedAliasItemToTheMainIdAndRemembersTheAliases() throws IOException {
    RingIdManager ringIdManager = new RingIdManager(myUserModel, TestSupport.settings("http://localhost:1", false));
    SUser main = createUser("main", 1);
    SUser mostUsed = createUser("alias1", 5);
    SUser lessUsed = createUser("alias2", 3);
    SUser rebound = createUser("alias3", 0);
    // Three Hub users: main, with two local aliases and one alias, gone, that has no local user;
    // other, whose only local match is alias3; and bad, with no aliases.
    List<UserJSON> users = Arrays.asList(TestSupport.readJSON("{'id': 'main', 'aliasIds': ['alias1', 'alias2', 'gone']}", UserJSON.class),
                                         TestSupport.readJSON("{'id': 'other', 'aliasIds': ['alias3']}", UserJSON.class),
                                         TestSupport.readJSON("{'id': 'bad'}", UserJSON.class));
    Map<RingId, Set<RingId>> allAliasIds = new HashMap<RingId, Set<RingId>>();
    RingFetcherUtil.updateUserAliasRingIds(users, ringIdManager, myUsageCalculator, allAliasIds);

    // alias1 (usage 5) beats main (1) and alias2 (3), so its user takes the id main and the user
    // main takes alias1. alias2 keeps its id, and alias3's user, the only local item of other, is
    // rebound to it.
    assertEquals(Arrays.asList("alias1", "main", "alias2", "other"), ringIdsOf(ringIdManager, main, mostUsed, lessUsed, rebound));
    // Only aliases bound to a local user are remembered, so gone is left out of main's set.
    assertEquals(new HashSet<RingId>(Arrays.asList(RingId.createFrom("alias1"), RingId.createFrom("alias2"))),
                 allAliasIds.get(RingId.createFrom("main")));

    // After giving usage 10 to the user now holding alias1, a second pass with a fresh map leaves
    // every binding unchanged.
    myUsage.put(main, 10);
    RingFetcherUtil.updateUserAliasRingIds(users, ringIdManager, myUsageCalculator, new HashMap<RingId, Set<RingId>>());
    assertEquals(Arrays.asList("alias1", "main", "alias2", "other"), ringIdsOf(ringIdManager, main, mostUsed, lessUsed, rebound));

    // Each value is the id plus the username of the item bound to it, or id/- when none is bound.
    List<String> remoteDatas = RingFetcherUtil.convertToRemoteDatas(users, null, new RingFetcherUtil.RemoteDataFactory<String, UserJSON, SUser>() {
      public String createRemoteData(UserJSON userJSON, RingId ringId, SUser mainItem) {
        if (ringId.getId().equals("bad")) {
          throw new IllegalStateException();
        }
        return ringId.getId() + "/" + (mainItem == null ? "-" : mainItem.getUsername());
      }
    }, ringIdManager.getUserRingIdManager(), allAliasIds);
    // One value per Hub id and per remembered alias: main maps to the user named alias1 and alias1
    // back to main. bad throws in the factory and is left out without failing the call, and gone
    // yields nothing.
    assertEquals(new HashSet<String>(Arrays.asList("main/alias1", "alias1/main", "alias2/alias2", "other/alias3")),
                 new HashSet<String>(remoteDatas));
    assertEquals(4, remoteDatas.size());
    // A null user list gives null, not an empty list.
    assertNull(RingFetcherUtil.convertToRemoteDatas(null, null, null, ringIdManager.getUserRingIdManager(), allAliasIds));
  }

  @Test
  public void takesTheUsernameFromTheLdapDetailsWhenTheSettingsAskForIt() throws IOException {
    UserJSON user = TestSupport.readJSON("{'login': 'john.doe', 'details': [{'type': 'LoginuserdetailsJSON', 'login': 'john'}, " +
                                         "{'type': 'LdapdetailsJSON', 'userid': 'jdoe'}]}", UserJSON.class);
    // With the setting off the Hub login is used; with it on, the LDAP details' userid, and the
    // core detail's login john is never chosen.
    assertEquals("john.doe", RingFetcherUtil.getUsername(user, TestSupport.settings("http://localhost:1", false)));
    assertEquals("jdoe", RingFetcherUtil.getUsername(user, TestSupport.settings("http://localhost:1", true)));
    // With the LDAP setting on and no LDAP details, there is no username.
    assertNull(RingFetcherUtil.getUsername(TestSupport.readJSON("{'login': 'x'}", UserJSON.class), TestSupport.settings("http://localhost:1", true)));
  }

  private SUser createUser(String ringId, int usage) {
    SUser user = myUserModel.createUser(ringId, ringId);
    // Starts each user bound to the Hub id equal to its username, so a rebinding shows up as a
    // mismatch in ringIdsOf.
    user.setProperty(RingIdManager.RING_ID_PROPERTY, ringId);
    myUsage.put(user, usage);
    return user;
  }

  private static List<String> ringIdsOf(RingIdManager ringIdManager, SUser... users) {
    String[] ids = new String[users.length];
    for (int i = 0; i < users.length; i++) {
      // getUserRingId is dereferenced directly, so every user passed in must be bound to some id.
      ids[i] = ringIdManager.getUserRingId(users[i]).getId();
    }
    return Arrays.asList(ids);
  }
}
