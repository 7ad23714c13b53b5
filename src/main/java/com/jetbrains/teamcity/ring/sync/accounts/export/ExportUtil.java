package com.jetbrains.teamcity.ring.sync.accounts.export;

import com.jetbrains.teamcity.ring.sync.accounts.RingIdManager;

import java.util.ArrayList;
import java.util.List;

import jetbrains.buildServer.users.PropertyHolder;
import jetbrains.jetpass.rest.dto.DetailsJSON;
import jetbrains.jetpass.rest.dto.UserJSON;

import org.jetbrains.annotations.NotNull;

public class ExportUtil {
  /** A user or group is exported while it has no Hub id. */
  public static boolean isToExport(@NotNull PropertyHolder item) {
    return item.getPropertyValue(RingIdManager.RING_ID_PROPERTY) == null;
  }

  /** Adds the details to the user's list of details. */
  public static void exportUserDetails(@NotNull DetailsJSON details, @NotNull UserJSON userJSON) {
    List<DetailsJSON> allDetails = new ArrayList<DetailsJSON>();
    if (userJSON.getDetails() != null) {
      for (DetailsJSON existing : userJSON.getDetails()) {
        allDetails.add(existing);
      }
    }
    allDetails.add(details);
    userJSON.setDetails(allDetails);
  }
}
