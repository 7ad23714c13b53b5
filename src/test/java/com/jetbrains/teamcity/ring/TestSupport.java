package com.jetbrains.teamcity.ring;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.module.jaxb.JaxbAnnotationModule;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Proxy;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * What the tests share: the plug-in's settings, Hub's JSON and the request of the web container.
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
    File file = File.createTempFile("ring", ".properties");
    file.deleteOnExit();
    try (Writer out = new FileWriter(file)) {
      properties.store(out, null);
    }
    return new RingSettingsEx(file);
  }

  /** Reads JSON as Jersey reads Hub's answers. */
  public static <T> T readJSON(String json, Class<T> type) throws IOException {
    return new ObjectMapper().registerModule(new JaxbAnnotationModule()).readValue(json.replace('\'', '"'), type);
  }

  /** A request of which nothing is read. */
  public static HttpServletRequest request() {
    return (HttpServletRequest) Proxy.newProxyInstance(TestSupport.class.getClassLoader(), new Class<?>[] {HttpServletRequest.class},
                                                       (proxy, method, args) -> {
                                                         throw new UnsupportedOperationException(method.getName());
                                                       });
  }
}
