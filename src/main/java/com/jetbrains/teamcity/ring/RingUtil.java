package com.jetbrains.teamcity.ring;

import com.intellij.hub.core.Error;

import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.WebApplicationException;

import jetbrains.jetpass.api.IdItem;
import jetbrains.jetpass.client.resource.ErrorHelper;

import org.jetbrains.annotations.NotNull;

public class RingUtil {
  /** The alias ids of the item; an item without aliases gives an empty set. */
  @NotNull
  public static Set<RingId> getAliasIds(@NotNull IdItem item) {
    Set<RingId> result = new HashSet<RingId>();
    Iterable<String> aliasIds = item.getAliasIds();
    if (aliasIds != null) {
      for (String aliasId : aliasIds) {
        result.add(RingId.createFrom(aliasId));
      }
    }
    return result;
  }

  /** The prefix followed by the status code, error and message of Hub's answer. */
  @NotNull
  public static String buildWebApplicationErrorLogMessage(@NotNull String prefix, @NotNull WebApplicationException e) {
    Error error = ErrorHelper.readError(e);
    return prefix + error.getStatusCode() + " " + error.getError() + ": " + error.getMessage();
  }
}
