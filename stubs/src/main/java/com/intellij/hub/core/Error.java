// Stand-in for the Hub core library: an error answered by a Hub REST call.
package com.intellij.hub.core;

import java.net.URI;

public interface Error {
  String getError();

  int getStatusCode();

  String getMessage();

  String getDeveloperMessage();

  URI getURI();

  String getField();
}
