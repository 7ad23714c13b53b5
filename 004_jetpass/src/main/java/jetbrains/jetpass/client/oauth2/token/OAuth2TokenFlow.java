package jetbrains.jetpass.client.oauth2.token;

/**
 * An OAuth2 flow that ends in a request to the token endpoint.
 */
public class OAuth2TokenFlow {
  /** Where the client credentials go in the token request. */
  public enum ClientAuth {
    HEADER,
    FORM
  }
}
