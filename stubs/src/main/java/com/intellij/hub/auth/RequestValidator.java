// Stand-in for the Hub auth library: checks that a token may be used with one service.
package com.intellij.hub.auth;

import com.intellij.hub.auth.oauth2.token.AccessToken;

import org.jetbrains.annotations.NotNull;

public class RequestValidator {
  private final String serviceId;

  public RequestValidator(@NotNull String serviceId) {
    this.serviceId = serviceId;
  }

  public void verify(@NotNull AccessToken token) throws InvalidTokenDataException {
    if (token.getExpires() <= System.currentTimeMillis()) {
      throw new InvalidTokenDataException("Token has expired");
    }
    if (!token.getScope().contains(serviceId)) {
      throw new InvalidTokenDataException("Token was not issued for service " + serviceId);
    }
  }
}
