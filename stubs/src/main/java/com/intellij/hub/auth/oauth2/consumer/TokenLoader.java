// Stand-in for the Hub auth library: loads an access token with the client's credentials.
package com.intellij.hub.auth.oauth2.consumer;

import com.intellij.hub.auth.basic.BasicAuthToken;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TokenLoader {
  @NotNull
  TokenData loadAccessToken(@NotNull BasicAuthToken auth) throws OAuth2TokenLoadException;

  class TokenData {
    private final String accessToken;
    private final String refreshToken;
    private final long expires;

    /** expires is the moment the access token expires, in milliseconds since the epoch. */
    public TokenData(@NotNull String accessToken, @Nullable String refreshToken, long expires) {
      this.accessToken = accessToken;
      this.refreshToken = refreshToken;
      this.expires = expires;
    }

    @NotNull
    public String getAccessToken() {
      return accessToken;
    }

    public long getExpires() {
      return expires;
    }
  }
}
