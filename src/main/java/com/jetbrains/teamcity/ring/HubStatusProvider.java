/*
 * Probes Hub with a GET of its status resource through the accounts client and turns the outcome
 * into a HubStatus, with a null error message on success or a text explaining the failure.
 */
package com.jetbrains.teamcity.ring;

import javax.ws.rs.ProcessingException;
import javax.ws.rs.WebApplicationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells whether Hub can be used now.
 */
public class HubStatusProvider {
  @NotNull private final RingSettings mySettings;

  public HubStatusProvider(@NotNull RingSettings settings) {
    mySettings = settings;
  }

  /** Asks Hub each time; nothing is cached. */
  @NotNull
  public HubStatus getActualHubStatus() {
    try {
      // The reply body is read and discarded; any answer that gets past this line counts as Hub
      // being usable.
      mySettings.getAccountsClient().getResource("status").request().get(String.class);
      return new HubStatus(null);
    } catch (WebApplicationException e) {
      // An error answer from Hub; RingUtil adds its status code, error and message.
      return new HubStatus(RingUtil.buildWebApplicationErrorLogMessage("Hub answered an error: ", e));
    } catch (ProcessingException e) {
      return new HubStatus("Hub cannot be reached: " + e.getMessage());
    }
  }

  public static class HubStatus {
    @Nullable private final String myErrorMessage;

    private HubStatus(@Nullable String errorMessage) {
      myErrorMessage = errorMessage;
    }

    /** Null when Hub answered. */
    @Nullable
    public String getErrorMessage() {
      return myErrorMessage;
    }
  }
}
