package com.jetbrains.teamcity.ring.web.settings.export.factories;

/**
 * The exporter of users' VCS user names; here only its order id, which other factories name.
 */
public class VcsUserNamesExporterFactory {
  public static final String ORDER_ID = VcsUserNamesExporterFactory.class.getName();
}
