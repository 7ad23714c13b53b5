package com.jetbrains.teamcity.ring.web.settings.export;

import com.jetbrains.teamcity.ring.sync.accounts.export.UserDetailsExporter;

import javax.servlet.http.HttpServletRequest;

import jetbrains.buildServer.controllers.ActionErrors;
import jetbrains.buildServer.util.positioning.PositionConstraint;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One kind of user details that the export can send to Hub, offered on the export settings page.
 */
public interface UserDetailsExporterFactory {
  /** The exporter for one export run started by the request; problems go to errors. */
  @NotNull
  UserDetailsExporter createExporter(@NotNull HttpServletRequest request, @NotNull ActionErrors errors);

  boolean isEnabledByDefault();

  @NotNull
  String getDescription();

  /** The page with this exporter's own settings, or null when it has none. */
  @Nullable
  String getSettingsJspPath();

  /** The id that other factories name in their constraints. */
  @NotNull
  String getOrderId();

  @NotNull
  PositionConstraint getConstraint();
}
