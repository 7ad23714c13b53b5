// Stand-in for the Hub auth library: an access token issued by Hub's token endpoint. The token's
// value is the base64url form of "<user id> <scope> ..." followed by "." and a random part.
package com.intellij.hub.auth.oauth2.token;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AccessToken {
  private final String user;
  private final List<String> scope;
  private final long expires;

  /** expires is the moment the token expires, in milliseconds since the epoch. */
  public AccessToken(@NotNull String value, long expires) {
    String claims = new String(Base64.getUrlDecoder().decode(value.substring(0, value.indexOf('.'))), StandardCharsets.UTF_8);
    List<String> parts = Arrays.asList(claims.split(" "));
    this.user = parts.get(0);
    this.scope = parts.subList(1, parts.size());
    this.expires = expires;
  }

  /** The Hub id of the user that the token was issued to. */
  @NotNull
  public String getUser() {
    return user;
  }

  /** The ids of the services that the token was issued for. */
  @NotNull
  public List<String> getScope() {
    return scope;
  }

  public long getExpires() {
    return expires;
  }
}
