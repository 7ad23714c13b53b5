package com.jetbrains.teamcity.ring.web.settings.export;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The factories of user details exporters; each factory registers itself when it is created.
 */
public class UserDetailsExporterFactoryRegistry {
  @NotNull private final List<UserDetailsExporterFactory> myFactories = new ArrayList<UserDetailsExporterFactory>();

  public synchronized void register(@NotNull UserDetailsExporterFactory factory) {
    myFactories.add(factory);
  }

  /**
   * The factories in registration order, except that each one comes after the factory its
   * constraint names, when that one is registered.
   */
  @NotNull
  public synchronized List<UserDetailsExporterFactory> getFactories() {
    Map<String, UserDetailsExporterFactory> byOrderId = new HashMap<String, UserDetailsExporterFactory>();
    for (UserDetailsExporterFactory factory : myFactories) {
      byOrderId.put(factory.getOrderId(), factory);
    }
    Set<UserDetailsExporterFactory> visited = new HashSet<UserDetailsExporterFactory>();
    Set<UserDetailsExporterFactory> ordered = new LinkedHashSet<UserDetailsExporterFactory>();
    for (UserDetailsExporterFactory factory : myFactories) {
      addAfterPredecessor(factory, byOrderId, visited, ordered);
    }
    return new ArrayList<UserDetailsExporterFactory>(ordered);
  }

  private static void addAfterPredecessor(@NotNull UserDetailsExporterFactory factory,
                                          @NotNull Map<String, UserDetailsExporterFactory> byOrderId,
                                          @NotNull Set<UserDetailsExporterFactory> visited,
                                          @NotNull Set<UserDetailsExporterFactory> ordered) {
    // visited stops a cycle of constraints; the factory met again goes where the cycle reached it
    if (!visited.add(factory)) {
      return;
    }
    UserDetailsExporterFactory predecessor = byOrderId.get(factory.getConstraint().getAfter());
    if (predecessor != null) {
      addAfterPredecessor(predecessor, byOrderId, visited, ordered);
    }
    ordered.add(factory);
  }
}
