/*
 * Turns a JAX-RS WebApplicationException into the hub Error interface. readError first builds a
 * status-based BasicAPIError, then swaps in a JSONAPIError when the response body parses as
 * ErrorJSON. Both adapters are private, so callers only reach them through readError.
 */
package jetbrains.jetpass.client.resource;

import com.intellij.hub.core.Error;

import java.net.URI;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import jetbrains.jetpass.rest.dto.ErrorJSON;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ErrorHelper {

  /**
   * Starts from the HTTP status line and the exception message. It switches to the body's
   * ErrorJSON only if reading it gives one; an empty body or any Throwable keeps the status-based
   * error.
   */
  public static Error readError(WebApplicationException ex) {
    final Response response = ex.getResponse();
    Error error = new BasicAPIError(response.getStatusInfo(), ex.getMessage());
    try {
      final ErrorJSON json = response.readEntity(ErrorJSON.class);
      if (json != null) error = new JSONAPIError(json);
    } catch (Throwable ignore) {}

    return error;
  }

  /**
   * Fallback adapter. The error code is the HTTP reason phrase (e.g. "Not Found" for 404) and the
   * message is the exception's own. It reports no developer message, URI or field.
   */
  private static class BasicAPIError implements Error {

    private final Response.StatusType type;
    private final String message;

    public BasicAPIError(@NotNull Response.StatusType type, @NotNull String message) {
      this.type = type;
      this.message = message;
    }

    @NotNull
    @Override
    public String getError() {
      return type.getReasonPhrase();
    }

    @Override
    public int getStatusCode() {
      return type.getStatusCode();
    }

    @NotNull
    @Override
    public String getMessage() {
      return message;
    }

    @Nullable
    @Override
    public String getDeveloperMessage() {
      return null;
    }

    @Nullable
    @Override
    public URI getURI() {
      return null;
    }

    @Nullable
    @Override
    public String getField() {
      return null;
    }
  }

  /**
   * Forwards each getter to the parsed ErrorJSON. The status code therefore comes from the body's
   * error_code, not from the HTTP status line, and the two can differ.
   */
  private static class JSONAPIError implements Error {

    private final ErrorJSON json;

    public JSONAPIError(ErrorJSON json) {
      this.json = json;
    }

    @NotNull
    @Override
    public String getError() {
      return json.getError();
    }

    @Override
    public int getStatusCode() {
      return json.getError_code();
    }

    @NotNull
    @Override
    public String getMessage() {
      return json.getError_description();
    }

    @Nullable
    @Override
    public String getDeveloperMessage() {
      return json.getError_developer_message();
    }

    @Nullable
    @Override
    public URI getURI() {
      // A null string maps to null. URI.create throws IllegalArgumentException on a malformed
      // string rather than returning null.
      final String uri = json.getError_uri();
      return uri == null ? null : URI.create(uri);
    }

    @Nullable
    @Override
    public String getField() {
      return json.getError_field();
    }
  }
}
