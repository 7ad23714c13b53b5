// Stand-in for TeamCity's authentication: a login that could not be carried out.
package jetbrains.buildServer.serverSide.auth;

import javax.security.auth.login.LoginException;

import org.jetbrains.annotations.Nullable;

public class TeamCityLoginException extends LoginException {
  public TeamCityLoginException(@Nullable Throwable cause) {
    this(null, String.valueOf(cause), cause);
  }

  /** username, when known, is put before the message. */
  public TeamCityLoginException(@Nullable String username, @Nullable String message, @Nullable Throwable cause) {
    super(username == null ? message : username + ": " + message);
    initCause(cause);
  }
}
