/*
 * Writes a debug line for an OAuth2 token request, showing its URI and form parameters with secret
 * values masked; it keeps no state besides the class logger.
 */
package jetbrains.jetpass.client.oauth2;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.UriBuilder;

import org.jetbrains.annotations.NotNull;

public class OAuth2Flow {
  private static final Logger LOG = Logger.getLogger(OAuth2Flow.class.getName());

  /**
   * Logs a token request at FINE level. The values of password and client_secret are masked.
   */
  public static void logRequest(@NotNull UriBuilder uri, @NotNull MultivaluedMap<String, String> params) {
    // Returning first skips building the URI and the message whenever FINE is off.
    if (!LOG.isLoggable(Level.FINE)) {
      return;
    }
    StringBuilder message = new StringBuilder("OAuth2 request to ").append(uri.build());
    for (Map.Entry<String, List<String>> param : params.entrySet()) {
      boolean secret = "password".equals(param.getKey()) || "client_secret".equals(param.getKey());
      // Other keys print their whole value list, e.g. scope=[read write].
      message.append(' ').append(param.getKey()).append('=').append(secret ? "***" : param.getValue());
    }
    LOG.fine(message.toString());
  }
}
