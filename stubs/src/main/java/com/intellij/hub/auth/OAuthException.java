// Stand-in for the Hub auth library: a failed OAuth step.
package com.intellij.hub.auth;

public class OAuthException extends Exception {
  public OAuthException(String message) {
    super(message);
  }

  public OAuthException(String message, Throwable cause) {
    super(message, cause);
  }
}
