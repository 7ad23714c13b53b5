// Stand-in for the Hub auth library: the token endpoint refused to issue a token.
package com.intellij.hub.auth.oauth2.consumer;

import com.intellij.hub.auth.OAuthException;

import org.jetbrains.annotations.Nullable;

public class OAuth2TokenLoadException extends OAuthException {
  public OAuth2TokenLoadException(@Nullable String error, int code, @Nullable String description, @Nullable String uri) {
    this(error, code, description, uri, null);
  }

  public OAuth2TokenLoadException(@Nullable String error, int code, @Nullable String description, @Nullable String uri,
                                  @Nullable Throwable cause) {
    super(error + " (" + code + "): " + description + (uri == null ? "" : " see " + uri), cause);
  }
}
