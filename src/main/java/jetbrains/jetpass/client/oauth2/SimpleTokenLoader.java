/*
 * Fetches an OAuth2 access token by POSTing form parameters to a token endpoint and turning the
 * JSON reply into TokenData. The constructor fixes the target, the form map and how client
 * credentials are sent. Each loadAccessToken call then adds credentials, logs the request and
 * posts it. It either reads AccessTokenJSON or throws OAuth2TokenLoadException built from the
 * error body.
 */
package jetbrains.jetpass.client.oauth2;

import com.intellij.hub.auth.basic.BasicAuthToken;
import com.intellij.hub.auth.oauth2.consumer.OAuth2TokenLoadException;
import com.intellij.hub.auth.oauth2.consumer.TokenLoader;
import com.intellij.hub.auth.request.Header;

import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import jetbrains.jetpass.client.oauth2.token.OAuth2TokenFlow;
import jetbrains.jetpass.oauth2.rest.dto.AccessTokenJSON;
import jetbrains.jetpass.rest.dto.ErrorJSON;

import org.jetbrains.annotations.NotNull;

public class SimpleTokenLoader implements TokenLoader {

  private final WebTarget tokenResource;
  /**
   * This map is shared with the caller and changed by loadAccessToken in FORM mode, so the
   * credentials stay in it after the call. putSingle replaces any earlier client_id and
   * client_secret.
   */
  private final MultivaluedMap<String, String> params;
  private final OAuth2TokenFlow.ClientAuth clientAuth;

  public SimpleTokenLoader(final WebTarget tokenResource,
                           final MultivaluedMap<String, String> params,
                           final OAuth2TokenFlow.ClientAuth clientAuth) {
    this.tokenResource = tokenResource;
    this.params = params;
    this.clientAuth = clientAuth;
  }

  @NotNull
  @Override
  public TokenData loadAccessToken(@NotNull BasicAuthToken auth) throws OAuth2TokenLoadException {
    final Invocation.Builder request = tokenResource.request(MediaType.APPLICATION_JSON_TYPE);

    // Add access credentials to request, according to policy
    switch (clientAuth) {
      case HEADER:
        final Header basicAuthHeader = Header.authorization(auth);
        request.header(basicAuthHeader.getName(), basicAuthHeader.getValue());
        break;

      case FORM:
        params.putSingle("client_id", auth.getUsername());
        params.putSingle("client_secret", auth.getPassword());
        break;
    }

    // This runs after the credential step, so in FORM mode the logged parameters already contain
    // the two credential fields.
    OAuth2Flow.logRequest(tokenResource.getUriBuilder(), params);

    // The time is taken before the post, so expiry is counted from when the request was sent, not
    // from when the reply arrived.
    final long now = System.currentTimeMillis();
    final Response response = request.post(Entity.form(params), Response.class);
    // Any status other than 200 is treated as a failure, including other 2xx codes such as 201 or
    // 204.
    if (Response.Status.OK.getStatusCode() != response.getStatus()) {
      final ErrorJSON error;
      try {
        error = response.readEntity(ErrorJSON.class);
      } catch (Exception e) {
        throw new OAuth2TokenLoadException("unknown_error", response.getStatus(), e.getMessage(), null, e);
      }
      throw new OAuth2TokenLoadException(error.getError(), error.getError_code(), error.getError_description(), error.getError_uri());
    }
    AccessTokenJSON token = response.readEntity(AccessTokenJSON.class);
    // expires_in is in seconds and is turned into an absolute millisecond time. For example, 3600
    // with now = 1,000,000 ms gives an expiry of 3,601,000 ms.
    return new TokenData(token.getAccess_token(), token.getRefresh_token(), token.getExpires_in() * 1000 + now);
  }
}
