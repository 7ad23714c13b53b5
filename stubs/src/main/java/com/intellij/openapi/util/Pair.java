// Stand-in for the IntelliJ platform pair of two values.
package com.intellij.openapi.util;

public class Pair<A, B> {
  private final A myFirst;

  public Pair(A first, B second) {
    myFirst = first;
  }

  public A getFirst() {
    return myFirst;
  }
}
