/*
 * Exports each user's built-in password record into their user JSON as login details. The stored
 * value is read from the users table by id and split into salt and hash. Constructing the factory
 * registers it with the registry. Each call to createExporter returns an exporter that queries the
 * database once per exported user.
 */
package com.jetbrains.teamcity.ring.web.settings.export.factories;

import com.jetbrains.teamcity.ring.sync.accounts.export.ExportUtil;
import com.jetbrains.teamcity.ring.sync.accounts.export.UserDetailsExporter;
import com.jetbrains.teamcity.ring.web.settings.export.UserDetailsExporterFactory;
import com.jetbrains.teamcity.ring.web.settings.export.UserDetailsExporterFactoryRegistry;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import jetbrains.buildServer.controllers.ActionErrors;
import jetbrains.buildServer.serverSide.db.SQLRunnerEx;
import jetbrains.buildServer.serverSide.db.queries.GenericQuery;
import jetbrains.buildServer.users.SUser;
import jetbrains.buildServer.util.positioning.PositionConstraint;
import jetbrains.jetpass.auth.module.core.rest.client.json.LoginuserdetailsJSON;
import jetbrains.jetpass.auth.module.core.rest.client.json.Md5passwordJSON;
import jetbrains.jetpass.rest.dto.UserJSON;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PasswordExporterFactory implements UserDetailsExporterFactory {

  /**
   * The fully qualified class name serves as this factory's ordering identifier, which other
   * position constraints can reference.
   */
  @NotNull
  public static final String ORDER_ID = PasswordExporterFactory.class.getName();

  @NotNull private final SQLRunnerEx mySqlRunner;

  /**
   * Reads the first column of the first row only. It yields null when no row matches the id, and
   * also when the column itself is SQL NULL.
   */
  @NotNull
  private static final GenericQuery<String> GET_USER_PASSWORD_QUERY =
    new GenericQuery<String>(
      "select password from users where id = ?",
      new GenericQuery.ResultSetProcessor<String>() {
        @Nullable
        public String process(ResultSet rs) throws SQLException {
          return rs.next() ? rs.getString(1) : null;
        }
      }
    );


  /**
   * The factory registers itself here, so it becomes known to the registry as soon as it is
   * constructed.
   */
  public PasswordExporterFactory(@NotNull final SQLRunnerEx sqlRunner, @NotNull final UserDetailsExporterFactoryRegistry registry) {
    mySqlRunner = sqlRunner;
    registry.register(this);
  }


  @NotNull
  public UserDetailsExporter createExporter(@NotNull HttpServletRequest request, @NotNull ActionErrors errors) {
    return new UserDetailsExporter() {
      public void exportUserDetails(@NotNull final SUser user, @NotNull final UserJSON userJSON) {
        final String passwordAndSalt = GET_USER_PASSWORD_QUERY.execute(mySqlRunner, new Object[] { user.getId() });
        // With no stored value, no login details are added and userJSON is left as it was.
        if (passwordAndSalt == null)
          return;
        // stored value is either "salt:hash" or just the hash
        int pos = passwordAndSalt.indexOf(':');
        final String salt;
        final String password;
        // The split happens at the first colon only. For example, "ab:9f:3e" gives salt "ab" and
        // hash "9f:3e", while "9f3e" gives a null salt and hash "9f3e".
        if (pos == -1) {
          salt = null;
          password = passwordAndSalt;
        } else {
          salt = passwordAndSalt.substring(0, pos);
          password = passwordAndSalt.substring(pos + 1);
        }
        LoginuserdetailsJSON loginUserDetails = new LoginuserdetailsJSON();
        loginUserDetails.setLogin(user.getUsername());
        Md5passwordJSON md5PasswordJSON = new Md5passwordJSON();
        md5PasswordJSON.setSalt(salt);
        md5PasswordJSON.setHashedValue(password);
        loginUserDetails.setPassword(md5PasswordJSON);
        ExportUtil.exportUserDetails(loginUserDetails, userJSON);
      }
    };
  }

  public boolean isEnabledByDefault() {
    return true;
  }

  @NotNull
  public String getDescription() {
    return "Built-in password (hash)";
  }

  @Nullable
  public String getSettingsJspPath() {
    return null;
  }

  @NotNull
  public String getOrderId() {
    return ORDER_ID;
  }

  /**
   * This places the factory after the factory whose ID is VcsUserNamesExporterFactory.ORDER_ID in
   * the ordering.
   */
  @NotNull
  public PositionConstraint getConstraint() {
    return PositionConstraint.after(VcsUserNamesExporterFactory.ORDER_ID);
  }
}
