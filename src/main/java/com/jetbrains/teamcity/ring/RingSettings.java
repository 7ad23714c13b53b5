package com.jetbrains.teamcity.ring;

import jetbrains.jetpass.client.HubClient;

import org.jetbrains.annotations.NotNull;

/**
 * The plug-in's connection to Hub.
 */
public interface RingSettings {
  /** The client that calls Hub's accounts and import as this service. */
  @NotNull
  HubClient getAccountsClient();
}
