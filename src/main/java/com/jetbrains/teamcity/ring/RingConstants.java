package com.jetbrains.teamcity.ring;

import com.intellij.openapi.diagnostic.Logger;

public class RingConstants {
  /** The log of Hub logins, synchronization and export. */
  public static final Logger AUTH_LOG = Logger.getInstance("com.jetbrains.teamcity.ring.AUTH");
}
