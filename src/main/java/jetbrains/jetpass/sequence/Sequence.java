package jetbrains.jetpass.sequence;

/**
 * A lazily computed series of elements that can be iterated more than once.
 */
public interface Sequence<T> extends Iterable<T> {
    int size();
}
