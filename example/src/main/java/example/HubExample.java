/*
 * Runs the plug-in end to end against an in-memory TeamCity. main builds the settings from the
 * first argument. load turns the data file into users, groups and salted password rows. export
 * sends them to Hub through TeamCityToRingExporter. login checks each remaining login:password
 * argument through JAAS. All steps share one UserModel, one RingIdManager bound to it and one
 * in-memory HSQLDB database. So the order in main matters: the table must exist before load
 * inserts rows, and export and login read what load created. Export reports collect in
 * myExportLog, which main prints before the logins.
 */
package example;

import com.jetbrains.teamcity.ring.HubStatusProvider;
import com.jetbrains.teamcity.ring.RingSettingsEx;
import com.jetbrains.teamcity.ring.auth.RingLoginModule;
import com.jetbrains.teamcity.ring.auth.ServerPrincipalCreator;
import com.jetbrains.teamcity.ring.sync.accounts.RingIdManager;
import com.jetbrains.teamcity.ring.sync.accounts.export.AllUsersGroupExporter;
import com.jetbrains.teamcity.ring.sync.accounts.export.ExportException;
import com.jetbrains.teamcity.ring.sync.accounts.export.ExportLog;
import com.jetbrains.teamcity.ring.sync.accounts.export.ExportReport;
import com.jetbrains.teamcity.ring.sync.accounts.export.TeamCityToRingExporter;
import com.jetbrains.teamcity.ring.sync.accounts.export.UserDetailsExporter;
import com.jetbrains.teamcity.ring.web.settings.export.UserDetailsExporterFactory;
import com.jetbrains.teamcity.ring.web.settings.export.UserDetailsExporterFactoryRegistry;
import com.jetbrains.teamcity.ring.web.settings.export.factories.PasswordExporterFactory;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;

import jetbrains.buildServer.controllers.ActionErrors;
import jetbrains.buildServer.serverSide.db.SQLRunnerEx;
import jetbrains.buildServer.users.UserModel;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Does TeamCity's part for the plug-in: fills the in-memory TeamCity from a data file, exports its
 * users and groups to Hub and logs users in through Hub.
 * Arguments: settings file, data file, then login:password pairs.
 */
public class HubExample {
  /**
   * The in-memory TeamCity user model that load fills and that RingIdManager, the all-users group
   * exporter and the export all read.
   */
  final UserModel myUserModel = new UserModel();
  /**
   * Users by login as written in the data file; load resolves group members here, so a member must
   * be defined on an earlier line.
   */
  final Map<String, UserModel.InMemoryUser> myUsers = new HashMap<>();
  /**
   * Groups by key as written in the data file; load resolves parents here, so a parent must appear
   * on an earlier line.
   */
  final Map<String, UserModel.InMemoryUserGroup> myGroups = new HashMap<>();
  final RingIdManager myRingIdManager;
  final ExportLog myExportLog = new ExportLog();
  /**
   * JAAS options handed to RingLoginModule: the settings and a ServerPrincipalCreator sharing this
   * instance's RingIdManager.
   */
  final Map<String, Object> myLoginOptions = new HashMap<>();
  /**
   * The random suffix gives each instance its own in-memory database name, so two instances never
   * share the users table.
   */
  private final SQLRunnerEx mySqlRunner = new SQLRunnerEx("jdbc:hsqldb:mem:teamcity" + UUID.randomUUID());
  private final RingSettingsEx mySettings;

  public HubExample(RingSettingsEx settings) {
    mySettings = settings;
    myRingIdManager = new RingIdManager(myUserModel, settings);
    myLoginOptions.put("ringSettings", settings);
    myLoginOptions.put("serverPrincipalCreator", new ServerPrincipalCreator(myRingIdManager));
    // The table must exist before load inserts a row per user; id is the UserModel user id and
    // password holds salt:hash.
    mySqlRunner.runUpdate("create table users (id bigint primary key, username varchar(60), password varchar(100))");
  }

  public static void main(String[] args) throws Exception {
    // args[0] is the settings file and args[1] the data file, read whole as lines; fewer than two
    // arguments throw an index error here.
    HubExample example = new HubExample(new RingSettingsEx(new File(args[0])));
    example.load(Files.readAllLines(new File(args[1]).toPath()));
    example.export();
    for (ExportReport report : example.myExportLog.getReports()) {
      System.out.println(report);
    }
    // Every argument after the first two is one login attempt; with exactly two arguments the
    // sublist is empty and no login runs.
    for (String credentials : Arrays.asList(args).subList(2, args.length)) {
      // The limit of 2 splits at the first colon only, so "alice:a:b" logs in alice with password
      // "a:b"; an argument without a colon has no second element and throws before login.
      String[] loginAndPassword = credentials.split(":", 2);
      try {
        Subject subject = example.login(loginAndPassword[0], loginAndPassword[1], example.myLoginOptions);
        // Prints the name of the first principal the login left in the subject.
        System.out.println(loginAndPassword[0] + " logged in as TeamCity user " + subject.getPrincipals().iterator().next().getName());
      } catch (LoginException e) {
        System.out.println(loginAndPassword[0] + " failed to log in: " + e);
      }
    }
  }

  /**
   * Lines "user LOGIN PASSWORD NAME" and "group KEY NAME PARENT_KEY_OR_- MEMBER_LOGIN...". Each
   * password goes to the users table as "salt:hash", the hash being hex MD5 of salt + password.
   */
  public void load(List<String> lines) {
    for (String line : lines) {
      // Words are split on runs of whitespace after trimming; a blank line yields one empty word
      // and matches neither kind, so it is skipped, as is any line with another first word.
      String[] words = line.trim().split("\\s+");
      if (words[0].equals("user")) {
        // Only words 1 to 3 are read, so a name with spaces keeps just its first word; the new
        // user's id becomes the table row id.
        UserModel.InMemoryUser user = myUserModel.createUser(words[1], words[3]);
        myUsers.put(words[1], user);
        // The salt is the first 8 characters of a random UUID, its first hex group; for salt
        // 1a2b3c4d and password pw the row stores 1a2b3c4d: followed by md5Hex("1a2b3c4dpw").
        String salt = UUID.randomUUID().toString().substring(0, 8);
        mySqlRunner.runUpdate("insert into users (id, username, password) values (?, ?, ?)", user.getId(), words[1], salt + ":" + DigestUtils.md5Hex(salt + words[2]));
      } else if (words[0].equals("group")) {
        // "-", or a key not seen yet, passes null as the parent.
        UserModel.InMemoryUserGroup group = myUserModel.createGroup(words[1], words[2], myGroups.get(words[3]));
        myGroups.put(words[1], group);
        // Members are the words from index 4 on; a login not defined earlier passes null to
        // addUser.
        for (String login : Arrays.asList(words).subList(4, words.length)) {
          group.addUser(myUsers.get(login));
        }
      }
    }
  }

  /** Exports all users and groups with the details of every registered exporter. */
  public void export() throws ExportException {
    UserDetailsExporterFactoryRegistry registry = new UserDetailsExporterFactoryRegistry();
    // The created factory is not kept here: it is reached through the registry, which factories
    // join when they are created.
    new PasswordExporterFactory(mySqlRunner, registry);
    List<UserDetailsExporter> exporters = new ArrayList<>();
    // One exporter per registered factory, in the registry's order; each gets the placeholder
    // request and its own ActionErrors.
    for (UserDetailsExporterFactory factory : registry.getFactories()) {
      exporters.add(factory.createExporter(webRequest(), new ActionErrors()));
    }
    // Reports of the run go to myExportLog; both exporters share myRingIdManager, so ids one binds
    // are seen by the other.
    new TeamCityToRingExporter(mySettings, new HubStatusProvider(mySettings), new AllUsersGroupExporter(myUserModel, myRingIdManager), myExportLog, myRingIdManager)
      .runExport(myUserModel.getAllUsersGroup(), exporters, true, true);
  }

  /** Logs in through JAAS with RingLoginModule and the given options. */
  public Subject login(final String login, final String password, final Map<String, ?> options) throws LoginException {
    // The configuration ignores the application name and returns one REQUIRED RingLoginModule
    // entry whose options are the given map, so the name "Hub" below selects nothing.
    Configuration configuration = new Configuration() {
      @Override
      public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
        return new AppConfigurationEntry[] {
          new AppConfigurationEntry(RingLoginModule.class.getName(), AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options)
        };
      }
    };
    // The handler expects the name callback first and the password callback second; another order
    // or count from the module throws ClassCastException or an index error.
    CallbackHandler handler = new CallbackHandler() {
      @Override
      public void handle(Callback[] callbacks) {
        ((NameCallback) callbacks[0]).setName(login);
        ((PasswordCallback) callbacks[1]).setPassword(password.toCharArray());
      }
    };
    // The fresh Subject passed in is what getSubject returns after login succeeds; a refused login
    // throws LoginException from login().
    LoginContext context = new LoginContext("Hub", new Subject(), handler, configuration);
    context.login();
    return context.getSubject();
  }

  /** The request of the settings page that starts the export in TeamCity; the exporters read nothing of it. */
  public static HttpServletRequest webRequest() {
    // Every call on the proxy, toString, equals and hashCode included, throws
    // UnsupportedOperationException with the method name, so an exporter reading the request would
    // throw out of export.
    return (HttpServletRequest) Proxy.newProxyInstance(HubExample.class.getClassLoader(), new Class<?>[] {HttpServletRequest.class}, new InvocationHandler() {
      @Override
      public Object invoke(Object proxy, Method method, Object[] args) {
        throw new UnsupportedOperationException(method.getName());
      }
    });
  }
}
