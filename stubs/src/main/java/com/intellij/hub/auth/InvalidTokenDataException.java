// Stand-in for the Hub auth library: a token that must not be accepted.
package com.intellij.hub.auth;

public class InvalidTokenDataException extends OAuthException {
  public InvalidTokenDataException(String message) {
    super(message);
  }
}
