/*
 * Checks that the exporter from PasswordExporterFactory reads the password stored for a user in
 * the users table. It writes that password into a LoginuserdetailsJSON as a salt and a hashed
 * value. Each case inserts a fresh user row through createUser and exports that user into a new
 * UserJSON. A user with a null password, or with no row at all, gets no details.
 */
package com.jetbrains.teamcity.ring.web.settings.export.factories;

import com.jetbrains.teamcity.ring.sync.accounts.export.UserDetailsExporter;
import com.jetbrains.teamcity.ring.web.settings.export.UserDetailsExporterFactoryRegistry;

import example.HubExample;

import java.util.Collections;

import jetbrains.buildServer.controllers.ActionErrors;
import jetbrains.buildServer.serverSide.db.SQLRunnerEx;
import jetbrains.buildServer.users.SUser;
import jetbrains.buildServer.users.UserModel;
import jetbrains.jetpass.auth.module.core.rest.client.json.LoginuserdetailsJSON;
import jetbrains.jetpass.auth.module.core.rest.client.json.Md5passwordJSON;
import jetbrains.jetpass.rest.dto.UserJSON;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class PasswordExporterFactoryTest {
  private final UserModel myUserModel = new UserModel();
  private final SQLRunnerEx myRunner = new SQLRunnerEx("jdbc:hsqldb:mem:passwords");

  @Test
  public void exportsTheStoredPasswordHashWithItsSalt() {
    // The table lives in the in-memory HSQLDB named by myRunner and holds the rows that createUser
    // inserts.
    myRunner.runUpdate("create table users (id bigint primary key, username varchar(60), password varchar(100))");
    UserDetailsExporterFactoryRegistry registry = new UserDetailsExporterFactoryRegistry();
    PasswordExporterFactory factory = new PasswordExporterFactory(myRunner, registry);
    // Constructing the factory with the registry is enough to register it.
    assertEquals(Collections.singletonList(factory), registry.getFactories());
    UserDetailsExporter exporter = factory.createExporter(HubExample.webRequest(), new ActionErrors());

    // The stored value splits at its first colon into salt and hash, so "salt:hash" gives salt
    // "salt" and hash "hash".
    assertPassword(exporter, "salt:hash", "salt", "hash");
    // With no colon there is no salt, and the whole value is the hash.
    assertPassword(exporter, "hash", null, "hash");
    // Only the first colon splits, so "ab:c:d" gives salt "ab" and hash "c:d".
    assertPassword(exporter, "ab:c:d", "ab", "c:d");

    // Both exports below write into the same UserJSON, so the single null check covers each of
    // them: neither a null password nor a missing row adds details.
    UserJSON userJSON = new UserJSON();
    exporter.exportUserDetails(createUser(null), userJSON);
    // This user is created directly through the model, so no row is inserted for it.
    exporter.exportUserDetails(myUserModel.createUser("norow", "No Row"), userJSON);
    assertNull(userJSON.getDetails());
  }

  private void assertPassword(UserDetailsExporter exporter, String stored, String salt, String hash) {
    SUser user = createUser(stored);
    UserJSON userJSON = new UserJSON();
    exporter.exportUserDetails(user, userJSON);
    // Takes only the first detail and expects it to be the login details that hold the password.
    LoginuserdetailsJSON details = (LoginuserdetailsJSON) userJSON.getDetails().iterator().next();
    Md5passwordJSON password = details.getPassword();
    assertEquals(salt, password.getSalt());
    assertEquals(hash, password.getHashedValue());
  }

  private SUser createUser(String password) {
    // The login includes the current user count, so each call gets a distinct name. The model
    // numbers ids from 1, so the ids never clash as primary keys.
    SUser user = myUserModel.createUser("user" + myUserModel.getAllUsers().size(), "User");
    myRunner.runUpdate("insert into users (id, username, password) values (?, ?, ?)", user.getId(), user.getUsername(), password);
    return user;
  }
}
