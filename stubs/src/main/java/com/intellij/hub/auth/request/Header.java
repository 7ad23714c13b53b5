// Stand-in for the Hub auth library: an HTTP header to add to a request.
package com.intellij.hub.auth.request;

import com.intellij.hub.auth.basic.BasicAuthToken;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.jetbrains.annotations.NotNull;

public class Header {
  private final String name;
  private final String value;

  private Header(@NotNull String name, @NotNull String value) {
    this.name = name;
    this.value = value;
  }

  /** The Basic Authorization header (RFC 7617) for the given credentials. */
  @NotNull
  public static Header authorization(@NotNull BasicAuthToken auth) {
    String credentials = auth.getUsername() + ":" + auth.getPassword();
    return new Header("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
  }

  @NotNull
  public String getName() {
    return name;
  }

  @NotNull
  public String getValue() {
    return value;
  }
}
