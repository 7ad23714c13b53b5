/*
 * Checks that UserDetailsExporterFactoryRegistry hands out its factories sorted by their position
 * constraints rather than in the order they were built. A factory joins the registry once its
 * constructor is given it, so building one also registers it. The helper makes anonymous
 * PasswordExporterFactory subclasses whose order id and constraint are overridden.
 */
package com.jetbrains.teamcity.ring.web.settings.export;

import com.jetbrains.teamcity.ring.web.settings.export.factories.PasswordExporterFactory;
import com.jetbrains.teamcity.ring.web.settings.export.factories.VcsUserNamesExporterFactory;

import java.util.Arrays;

import jetbrains.buildServer.serverSide.db.SQLRunnerEx;
import jetbrains.buildServer.util.positioning.PositionConstraint;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class UserDetailsExporterFactoryRegistryTest {
  private final UserDetailsExporterFactoryRegistry myRegistry = new UserDetailsExporterFactoryRegistry();

  @Test
  public void ordersTheFactoriesByTheirConstraints() {
    // Built before any factory carries PasswordExporterFactory.ORDER_ID, so the registry has to
    // place it once that id shows up.
    UserDetailsExporterFactory afterPassword = register("afterPassword", PasswordExporterFactory.ORDER_ID);
    PasswordExporterFactory password = new PasswordExporterFactory(new SQLRunnerEx("jdbc:hsqldb:mem:unused"), myRegistry);
    // Placed after an id that no factory has, yet the expected list below still puts it first.
    UserDetailsExporterFactory vcs = register(VcsUserNamesExporterFactory.ORDER_ID, "unregistered");
    // The factories were registered as afterPassword, password, vcs, so this expected order shows
    // that the registry sorts them instead of keeping insertion order.
    assertEquals(Arrays.asList(vcs, password, afterPassword), myRegistry.getFactories());
  }

  /**
   * Each call builds a factory, and building it registers it with myRegistry.
   */
  private UserDetailsExporterFactory register(final String orderId, final String after) {
    return new PasswordExporterFactory(new SQLRunnerEx("jdbc:hsqldb:mem:unused"), myRegistry) {
      @Override
      public String getOrderId() {
        return orderId;
      }

      @Override
      public PositionConstraint getConstraint() {
        return PositionConstraint.after(after);
      }
    };
  }
}
