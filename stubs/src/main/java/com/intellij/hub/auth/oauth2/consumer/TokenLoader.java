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
    private final long expires;

    /** expires: when the access token expires, in ms since the epoch. Nothing here refreshes tokens. */
    public TokenData(@NotNull String accessToken, @Nullable String refreshToken, long expires) {
      this.accessToken = accessToken;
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
