/*
 * Builds and runs one OAuth2 token request. The Builder gathers the grant type, username, password
 * and scope into a form map and keeps the client id and secret apart. build() turns these into a
 * flow, and getToken() passes the form and the credentials to SimpleTokenLoader with
 * ClientAuth.HEADER. The loaded value and expiry come back wrapped in an AccessToken.
 */
package jetbrains.jetpass.client.oauth2.token;

import com.intellij.hub.auth.basic.BasicAuthToken;
import com.intellij.hub.auth.oauth2.consumer.OAuth2TokenLoadException;
import com.intellij.hub.auth.oauth2.consumer.TokenLoader;
import com.intellij.hub.auth.oauth2.token.AccessToken;

import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;

import jetbrains.jetpass.client.oauth2.SimpleTokenLoader;

import org.jetbrains.annotations.NotNull;

/**
 * An OAuth2 flow that ends in a request to the token endpoint. The client credentials go in the
 * Authorization header.
 */
public class OAuth2TokenFlow {
  /** Where the client credentials go in the token request. */
  public enum ClientAuth {
    HEADER,
    FORM
  }

  private final WebTarget tokenResource;
  private final MultivaluedMap<String, String> params;
  private final BasicAuthToken client;

  public OAuth2TokenFlow(@NotNull WebTarget tokenResource,
                         @NotNull MultivaluedMap<String, String> params,
                         @NotNull BasicAuthToken client) {
    this.tokenResource = tokenResource;
    this.params = params;
    this.client = client;
  }

  @NotNull
  public AccessToken getToken() throws OAuth2TokenLoadException {
    // A new loader is made on each call, so this class keeps nothing between calls.
    final TokenLoader.TokenData data = new SimpleTokenLoader(tokenResource, params, ClientAuth.HEADER).loadAccessToken(client);
    return new AccessToken(data.getAccessToken(), data.getExpires());
  }

  /** Collects the form parameters of one grant type and the client credentials. */
  public static class Builder {
    private final WebTarget tokenResource;
    /**
     * putSingle replaces any earlier value, so a setter called twice keeps only its last argument.
     */
    private final MultivaluedMap<String, String> params = new MultivaluedHashMap<String, String>();
    /**
     * Kept out of the form; if never set, they reach BasicAuthToken as null.
     */
    private String clientId;
    private String clientSecret;

    public Builder(@NotNull WebTarget tokenResource, @NotNull String grantType) {
      this.tokenResource = tokenResource;
      // No setter touches grant_type, so it stays as given, e.g. password from
      // OAuth2Client.resourceOwnerFlow().
      params.putSingle("grant_type", grantType);
    }

    @NotNull
    public Builder clientId(@NotNull String clientId) {
      this.clientId = clientId;
      return this;
    }

    @NotNull
    public Builder clientSecret(@NotNull String clientSecret) {
      this.clientSecret = clientSecret;
      return this;
    }

    @NotNull
    public Builder username(@NotNull String username) {
      params.putSingle("username", username);
      return this;
    }

    @NotNull
    public Builder password(@NotNull String password) {
      params.putSingle("password", password);
      return this;
    }

    /** Scopes are sent space-separated, as OAuth2 asks. */
    @NotNull
    public Builder scope(@NotNull String[] scope) {
      // For example, {"read", "write"} goes out as scope=read write, and an empty array sends an
      // empty scope.
      params.putSingle("scope", String.join(" ", scope));
      return this;
    }

    @NotNull
    public OAuth2TokenFlow build() {
      // The builder's own map is handed over without a copy, so the flow and the builder share it.
      return new OAuth2TokenFlow(tokenResource, params, new BasicAuthToken(clientId, clientSecret));
    }
  }
}
