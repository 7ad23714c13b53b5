package jetbrains.jetpass.client.oauth2;

import javax.ws.rs.client.WebTarget;

import jetbrains.jetpass.client.oauth2.token.OAuth2TokenFlow;

import org.jetbrains.annotations.NotNull;

/**
 * Starts the OAuth2 flows against Hub's token endpoint.
 */
public class OAuth2Client {
  private final WebTarget tokenResource;

  public OAuth2Client(@NotNull WebTarget tokenResource) {
    this.tokenResource = tokenResource;
  }

  /** The resource owner password credentials grant: Hub checks a user's login and password. */
  @NotNull
  public OAuth2TokenFlow.Builder resourceOwnerFlow() {
    return new OAuth2TokenFlow.Builder(tokenResource, "password");
  }
}
