/*
 * Reads the properties file once in the constructor and keeps the service id, secret, LDAP flag
 * and one HubClient that authenticates with the id and secret. The getters only hand these out. A
 * missing required key aborts construction with an IOException naming the key.
 */
package com.jetbrains.teamcity.ring;

import com.intellij.hub.auth.RequestValidator;
import com.intellij.hub.auth.basic.BasicAuthToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import jetbrains.jetpass.client.HubClient;

import org.jetbrains.annotations.NotNull;

/**
 * The plug-in's settings, read from a properties file: hub.url, service.id, service.secret and
 * login.from.ldap (true to take TeamCity user names from the users' LDAP details).
 */
public class RingSettingsEx implements RingSettings {
  @NotNull private final RingId myServiceId;
  @NotNull private final String myServiceSecret;
  private final boolean myLoginFromLdap;
  @NotNull private final HubClient myHubClient;

  public RingSettingsEx(@NotNull File file) throws IOException {
    Properties properties = new Properties();
    try (InputStream in = new FileInputStream(file)) {
      properties.load(in);
    }
    // Keys are checked in the order service.id, service.secret, hub.url, so only the first missing
    // one is reported.
    myServiceId = RingId.createFrom(getRequired(properties, "service.id"));
    myServiceSecret = getRequired(properties, "service.secret");
    // Not required: an absent key or any value other than true, ignoring case, gives false.
    myLoginFromLdap = Boolean.parseBoolean(properties.getProperty("login.from.ldap"));
    myHubClient = new HubClient(getRequired(properties, "hub.url"), new BasicAuthToken(myServiceId.getId(), myServiceSecret));
  }

  @NotNull
  private static String getRequired(@NotNull Properties properties, @NotNull String key) throws IOException {
    String value = properties.getProperty(key);
    if (value == null) {
      throw new IOException("Setting " + key + " is missing");
    }
    return value;
  }

  @NotNull
  public HubClient getAccountsClient() {
    return myHubClient;
  }

  /**
   * Returns the same client as getAccountsClient.
   */
  @NotNull
  public HubClient getHubClient() {
    return myHubClient;
  }

  @NotNull
  public RingId getServiceId() {
    return myServiceId;
  }

  @NotNull
  public String getServiceSecret() {
    return myServiceSecret;
  }

  @NotNull
  public RequestValidator getRequestValidator() {
    // A new validator on each call, built from the service id.
    return new RequestValidator(myServiceId.getId());
  }

  public boolean mustGetLoginFromLdap() {
    return myLoginFromLdap;
  }
}
