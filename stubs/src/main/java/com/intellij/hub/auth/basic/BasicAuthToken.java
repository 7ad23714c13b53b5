// Stand-in for the Hub auth library: a user name and password pair for Basic authentication.
package com.intellij.hub.auth.basic;

import org.jetbrains.annotations.NotNull;

public class BasicAuthToken {
  private final String username;
  private final String password;

  public BasicAuthToken(@NotNull String username, @NotNull String password) {
    this.username = username;
    this.password = password;
  }

  @NotNull
  public String getUsername() {
    return username;
  }

  @NotNull
  public String getPassword() {
    return password;
  }
}
