package jetbrains.jetpass.sequence;

/**
 * Base class of the sequence implementations.
 */
public abstract class BaseSequence<T> implements Sequence<T> {
}
