// Stand-in for TeamCity's utilities: where an ordered extension asks to stand among the others.
package jetbrains.buildServer.util.positioning;

import org.jetbrains.annotations.NotNull;

public class PositionConstraint {
  private final String myAfter;

  private PositionConstraint(@NotNull String after) {
    myAfter = after;
  }

  /** After the extension with the given order id. */
  @NotNull
  public static PositionConstraint after(@NotNull String orderId) {
    return new PositionConstraint(orderId);
  }

  @NotNull
  public String getAfter() {
    return myAfter;
  }
}
