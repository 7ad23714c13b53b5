/*
 * Runs the plug-in example end to end against HubServer, which starts before each test on a port
 * the system picks and stops after it. Every test begins with the same loaded data: users alice
 * and bob, and group DEV (Developers) with no parent holding alice. Group QA (Testers) sits under
 * DEV and holds bob. The tests export that data, then check Hub's users and groups, logging in
 * through the example, loading OAuth2 tokens, reading Hub errors and applying group aliases.
 * myHub, myServer and myExample are shared by the setup, the tests and stopHub.
 */
package example;

import com.intellij.hub.auth.basic.BasicAuthToken;
import com.intellij.hub.auth.oauth2.consumer.OAuth2TokenLoadException;
import com.intellij.hub.auth.oauth2.consumer.TokenLoader;
import com.intellij.hub.auth.oauth2.token.AccessToken;
import com.intellij.hub.core.Error;
import com.jetbrains.teamcity.ring.RingId;
import com.jetbrains.teamcity.ring.TestSupport;
import com.jetbrains.teamcity.ring.sync.accounts.RingFetcherUtil;
import com.jetbrains.teamcity.ring.sync.accounts.RingIdManager;
import com.jetbrains.teamcity.ring.sync.accounts.UsageCalculator;
import com.jetbrains.teamcity.ring.sync.accounts.export.ExportException;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.auth.login.LoginException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;

import jetbrains.buildServer.groups.SUserGroup;
import jetbrains.buildServer.serverSide.auth.TeamCityFailedLoginException;
import jetbrains.buildServer.serverSide.auth.TeamCityLoginException;
import jetbrains.buildServer.users.SUser;
import jetbrains.jetpass.api.IdItem;
import jetbrains.jetpass.auth.module.core.rest.client.json.LoginuserdetailsJSON;
import jetbrains.jetpass.client.oauth2.SimpleTokenLoader;
import jetbrains.jetpass.client.oauth2.token.OAuth2TokenFlow;
import jetbrains.jetpass.client.resource.ErrorHelper;
import jetbrains.jetpass.rest.dto.UserGroupJSON;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import stub.hub.HubServer;

/**
 * The plug-in as the example joins it, against the Hub stand-in on a free localhost port.
 */
public class HubExampleTest {
  private final HubServer myHub = new HubServer(TestSupport.SERVICE_ID, TestSupport.SERVICE_SECRET);
  private HttpServer myServer;
  private WebTarget myHubApi;
  private HubExample myExample;

  @Before
  public void startHub() throws IOException {
    // Port 0 asks for any free port, and the port actually bound is read back to build the Hub
    // URL.
    myServer = myHub.start(0);
    String hubUrl = "http://localhost:" + myServer.getAddress().getPort();
    myHubApi = ClientBuilder.newClient().target(hubUrl).path("api/rest");
    myExample = new HubExample(TestSupport.settings(hubUrl, false));
    // Each line is "user <login> <password> <name>" or "group <key> <name> <parent key or ->
    // <member>". So DEV has no parent and QA sits under DEV, as the subgroup assertions below
    // confirm.
    myExample.load(Arrays.asList("user alice alice-pw Alice", "user bob bob-pw Bob", "group DEV Developers - alice", "group QA Testers DEV bob"));
  }

  @After
  public void stopHub() {
    // The first test stops the server itself and clears the field, so this check skips a second
    // stop.
    if (myServer != null) {
      myServer.stop(0);
    }
  }

  @Test
  public void exportsUsersAndGroupsOnceAndLinksThem() throws ExportException {
    myExample.export();
    assertEquals(5, myExample.myExportLog.getReports().size());
    String aliceId = myHub.findUserByLogin("alice").getId();
    assertEquals(aliceId, ringIdOf(myExample.myUsers.get("alice")));
    assertTrue(myHub.findUserByLogin("alice").getDetails().iterator().next() instanceof LoginuserdetailsJSON);
    UserGroupJSON developers = myHub.findGroupByName("Developers");
    UserGroupJSON testers = myHub.findGroupByName("Testers");
    assertEquals(developers.getId(), ringIdOf(myExample.myGroups.get("DEV")));
    // Only alice belongs directly to Developers, because bob is in Testers.
    assertEquals(Collections.singletonList(aliceId), idsOf(developers.getUsers()));
    assertEquals(Collections.singletonList(testers.getId()), idsOf(developers.getSubgroups()));
    // DEV has no parent, so it is linked under All Users. QA is not, because it sits under DEV.
    assertEquals(Collections.singletonList(developers.getId()), idsOf(myHub.findGroupByName("All Users").getSubgroups()));

    // The second export reports only the newly loaded carol, so items that were already exported
    // are not exported again.
    myExample.load(Collections.singletonList("user carol carol-pw Carol"));
    myExample.export();
    assertEquals(1, myExample.myExportLog.getReports().size());
    assertEquals("user carol", myExample.myExportLog.getReports().get(0).getItemDescription());

    // With Hub down the export throws ExportException, and the log then holds none of the earlier
    // reports.
    stopHub();
    // The field is cleared so that the @After method does not stop the server a second time.
    myServer = null;
    try {
      myExample.export();
      fail();
    } catch (ExportException expected) {
      assertTrue(myExample.myExportLog.getReports().isEmpty());
    }
  }

  @Test(expected = ExportException.class)
  public void refusesToExportAGroupWithTwoParents() throws ExportException {
    // OPS has no parent. Adding QA to it gives QA two parents, DEV and OPS, which the export must
    // refuse with ExportException.
    myExample.load(Collections.singletonList("group OPS Operations -"));
    myExample.myGroups.get("OPS").addSubgroup(myExample.myGroups.get("QA"));
    myExample.export();
  }

  @Test
  public void logsAnExportedUserInAsItsTeamCityUser() throws Exception {
    myExample.export();
    // The right password yields a subject whose first principal carries the TeamCity user name
    // alice.
    assertEquals("alice", myExample.login("alice", "alice-pw", myExample.myLoginOptions).getPrincipals().iterator().next().getName());
    assertLoginFails(TeamCityFailedLoginException.class, "wrong", myExample.myLoginOptions);
    Map<String, Object> options = new HashMap<String, Object>(myExample.myLoginOptions);
    // Without the serverPrincipalCreator option the login cannot be carried out, even with the
    // right password, so it throws the general TeamCityLoginException.
    options.remove("serverPrincipalCreator");
    assertLoginFails(TeamCityLoginException.class, "alice-pw", options);
    // A null value removes the ring id property, which unlinks alice from her Hub account, so the
    // login fails again.
    myExample.myUsers.get("alice").setProperty(RingIdManager.RING_ID_PROPERTY, null);
    assertLoginFails(TeamCityLoginException.class, "alice-pw", myExample.myLoginOptions);
  }

  @Test
  public void loadsATokenWithTheClientCredentialsInTheHeaderOrTheForm() throws Exception {
    myExample.export();
    // As the test name says, each ClientAuth value sends the client id and secret either in the
    // header or in the form.
    for (OAuth2TokenFlow.ClientAuth clientAuth : OAuth2TokenFlow.ClientAuth.values()) {
      TokenLoader.TokenData token = new SimpleTokenLoader(myHubApi.path("oauth2/token"), aliceGrant(), clientAuth)
        .loadAccessToken(new BasicAuthToken(TestSupport.SERVICE_ID, TestSupport.SERVICE_SECRET));
      // The user part of the token is alice's Hub id, so the password grant was issued for her.
      assertEquals(myHub.findUserByLogin("alice").getId(), new AccessToken(token.getAccessToken(), token.getExpires()).getUser());
      // 3000 * 1000 ms is 3000 seconds, so the token must stay valid at least that long from now.
      assertTrue(token.getExpires() > System.currentTimeMillis() + 3000 * 1000);
    }
    try {
      new SimpleTokenLoader(myHubApi.path("oauth2/token"), aliceGrant(), OAuth2TokenFlow.ClientAuth.FORM)
        .loadAccessToken(new BasicAuthToken(TestSupport.SERVICE_ID, "wrong"));
      fail();
    } catch (OAuth2TokenLoadException e) {
      // The message is built as "<error> (<code>): <description>". It has no "see" part because no
      // error URI came back.
      assertEquals("invalid_client (401): Unknown client or wrong client secret", e.getMessage());
    }
  }

  @Test
  public void readsHubsErrorOrTheStatusLine() {
    // Asked without service credentials, Hub answers with its own JSON error.
    Error hubError = readError(myHubApi.path("status"));
    assertEquals("unauthorized", hubError.getError());
    assertEquals(401, hubError.getStatusCode());
    assertEquals("Service credentials are missing or wrong", hubError.getMessage());
    // An unknown path gives no Hub error, so the reason phrase of the status line becomes the
    // error.
    Error otherError = readError(myHubApi.path("none"));
    assertEquals("Not Found", otherError.getError());
    assertEquals(404, otherError.getStatusCode());
  }

  @Test
  public void leavesTheAllUsersGroupOutOfGroupAliases() throws Exception {
    myExample.export();
    String developersId = myHub.findGroupByName("Developers").getId();
    String testersId = myHub.findGroupByName("Testers").getId();
    String allUsersId = myHub.findGroupByName("All Users").getId();
    // The first group is All Users itself, listing Developers as an alias. The second, "merged",
    // lists Testers.
    List<UserGroupJSON> groups = Arrays.asList(
      TestSupport.readJSON("{'id': '" + allUsersId + "', 'aliasIds': ['" + developersId + "']}", UserGroupJSON.class),
      TestSupport.readJSON("{'id': 'merged', 'aliasIds': ['" + testersId + "']}", UserGroupJSON.class));
    // Every usage count is zero here, and the map of merged ids starts empty.
    RingFetcherUtil.updateGroupAliasRingIds(groups, myExample.myRingIdManager, new UsageCalculator() {
      public int computeUserUsage(SUser user) {
        return 0;
      }

      public int computeGroupUsage(SUserGroup userGroup) {
        return 0;
      }
    }, new HashMap<RingId, Set<RingId>>());
    // DEV keeps its own Hub id because the alias coming from All Users is left out.
    assertEquals(developersId, ringIdOf(myExample.myGroups.get("DEV")));
    // QA now points at the group that took Testers as an alias.
    assertEquals("merged", ringIdOf(myExample.myGroups.get("QA")));
  }

  /**
   * A password grant for alice, scoped to the test service's id.
   */
  private static MultivaluedMap<String, String> aliceGrant() {
    MultivaluedMap<String, String> params = new MultivaluedHashMap<String, String>();
    params.putSingle("grant_type", "password");
    params.putSingle("username", "alice");
    params.putSingle("password", "alice-pw");
    params.putSingle("scope", TestSupport.SERVICE_ID);
    return params;
  }

  /**
   * Compares the exact class, so a subclass of the expected exception does not pass.
   */
  private void assertLoginFails(Class<? extends LoginException> expected, String password, Map<String, ?> options) {
    try {
      myExample.login("alice", password, options);
      fail();
    } catch (LoginException e) {
      assertEquals(expected, e.getClass());
    }
  }

  /**
   * get(String.class) throws WebApplicationException for an error status, and a successful answer
   * fails the test.
   */
  private static Error readError(WebTarget target) {
    try {
      target.request().get(String.class);
      throw new AssertionError();
    } catch (WebApplicationException e) {
      return ErrorHelper.readError(e);
    }
  }

  private String ringIdOf(SUser user) {
    return myExample.myRingIdManager.getUserRingId(user).getId();
  }

  private String ringIdOf(SUserGroup group) {
    return myExample.myRingIdManager.getUserGroupRingId(group).getId();
  }

  /**
   * Keeps the items' iteration order, so list comparisons against the result are order-sensitive.
   */
  private static List<String> idsOf(Iterable<? extends IdItem> items) {
    List<String> ids = new ArrayList<String>();
    for (IdItem item : items) {
      ids.add(item.getId());
    }
    return ids;
  }
}
