/*
 * Declares an empty generic interface over T with no methods to implement.
 */
package jetbrains.jetpass.dao.api;

public interface Listener<T> {
}
