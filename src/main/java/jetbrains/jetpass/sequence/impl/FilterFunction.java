/*
 * Declares a predicate over T that says whether one element matches.
 */
package jetbrains.jetpass.sequence.impl;

public interface FilterFunction<T> {
    boolean matches(T element);
}
