// Stand-in for TeamCity's authentication: a login refused for wrong credentials.
package jetbrains.buildServer.serverSide.auth;

import javax.security.auth.login.FailedLoginException;

public class TeamCityFailedLoginException extends FailedLoginException {
  public TeamCityFailedLoginException() {
    super("Incorrect username or password");
  }
}
