package com.jetbrains.teamcity.ring.web.settings.export;

import com.jetbrains.teamcity.ring.sync.accounts.export.UserDetailsExporter;
import com.jetbrains.teamcity.ring.web.settings.export.factories.PasswordExporterFactory;
import com.jetbrains.teamcity.ring.web.settings.export.factories.VcsUserNamesExporterFactory;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;

import jetbrains.buildServer.controllers.ActionErrors;
import jetbrains.buildServer.serverSide.db.SQLRunnerEx;
import jetbrains.buildServer.util.positioning.PositionConstraint;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class UserDetailsExporterFactoryRegistryTest {
  @Test
  public void ordersTheFactoriesByTheirConstraints() {
    UserDetailsExporterFactoryRegistry registry = new UserDetailsExporterFactoryRegistry();
    UserDetailsExporterFactory afterPassword = register(registry, "afterPassword", PasswordExporterFactory.ORDER_ID);
    PasswordExporterFactory password = new PasswordExporterFactory(new SQLRunnerEx("jdbc:hsqldb:mem:unused"), registry);
    UserDetailsExporterFactory vcs = register(registry, VcsUserNamesExporterFactory.ORDER_ID, "unregistered");
    assertEquals(Arrays.asList(vcs, password, afterPassword), registry.getFactories());
  }

  private static UserDetailsExporterFactory register(UserDetailsExporterFactoryRegistry registry, final String orderId, final String after) {
    UserDetailsExporterFactory factory = new UserDetailsExporterFactory() {
      public UserDetailsExporter createExporter(HttpServletRequest request, ActionErrors errors) {
        throw new UnsupportedOperationException();
      }

      public boolean isEnabledByDefault() {
        return true;
      }

      public String getDescription() {
        return orderId;
      }

      public String getSettingsJspPath() {
        return null;
      }

      public String getOrderId() {
        return orderId;
      }

      public PositionConstraint getConstraint() {
        return PositionConstraint.after(after);
      }
    };
    registry.register(factory);
    return factory;
  }
}
