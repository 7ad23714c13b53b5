package jetbrains.jetpass.client;

import com.intellij.hub.auth.basic.BasicAuthToken;

import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.WebTarget;

import jetbrains.jetpass.client.oauth2.OAuth2Client;

import org.glassfish.jersey.client.authentication.HttpAuthenticationFeature;
import org.jetbrains.annotations.NotNull;

/**
 * A JAX-RS client of Hub's REST API at one Hub URL, calling it as one service.
 */
public class HubClient {
  private final WebTarget api;
  private final BasicAuthToken service;

  /** service holds the service's id and secret. */
  public HubClient(@NotNull String hubUrl, @NotNull BasicAuthToken service) {
    this.api = ClientBuilder.newClient().target(hubUrl).path("api/rest");
    this.service = service;
  }

  @NotNull
  public OAuth2Client getOAuthClient() {
    return new OAuth2Client(api.path("oauth2/token"));
  }

  /** A resource of the REST API, called with the service's credentials. */
  @NotNull
  public WebTarget getResource(@NotNull String path) {
    return api.path(path).register(HttpAuthenticationFeature.basic(service.getUsername(), service.getPassword()));
  }
}
