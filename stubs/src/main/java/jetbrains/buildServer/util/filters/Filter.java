// Stand-in for TeamCity's utilities: a condition on values.
package jetbrains.buildServer.util.filters;

import org.jetbrains.annotations.NotNull;

public interface Filter<T> {
  boolean accept(@NotNull T data);
}
