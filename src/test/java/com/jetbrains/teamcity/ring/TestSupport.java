/*
 * Gives tests a settings object and a JSON reader. settings() writes the Hub URL, the constant
 * service id and secret, and the LDAP login switch to a temporary properties file, then passes
 * that file to RingSettingsEx.
 */
package com.jetbrains.teamcity.ring;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.module.jaxb.JaxbAnnotationModule;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Properties;

/**
 * What the tests share: the plug-in's settings and Hub's JSON.
 */
public class TestSupport {
  public static final String SERVICE_ID = "teamcity";
  public static final String SERVICE_SECRET = "service-secret";

  public static RingSettingsEx settings(String hubUrl, boolean loginFromLdap) throws IOException {
    Properties properties = new Properties();
    properties.setProperty("hub.url", hubUrl);
    properties.setProperty("service.id", SERVICE_ID);
    properties.setProperty("service.secret", SERVICE_SECRET);
    properties.setProperty("login.from.ldap", String.valueOf(loginFromLdap));
    // Each call makes its own file, which is deleted when the JVM exits.
    File file = File.createTempFile("ring", ".properties");
    file.deleteOnExit();
    // Closing the writer first means the file is complete before RingSettingsEx gets it.
    try (Writer out = new FileWriter(file)) {
      properties.store(out, null);
    }
    return new RingSettingsEx(file);
  }

  /** Reads JSON as Jersey reads Hub's answers. */
  public static <T> T readJSON(String json, Class<T> type) throws IOException {
    // Single quotes become double quotes, so tests can write {'id': 'a'} without escapes; a quote
    // inside a value is swapped too.
    return new ObjectMapper().registerModule(new JaxbAnnotationModule()).readValue(json.replace('\'', '"'), type);
  }

}
