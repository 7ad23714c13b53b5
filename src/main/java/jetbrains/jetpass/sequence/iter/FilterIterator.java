/*
 * Filters another iterator lazily: hasNext() pulls input elements until matches() accepts one and
 * holds it, and next() hands out the held element.
 */
package jetbrains.jetpass.sequence.iter;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Yields the elements of the wrapped iterator that matches() accepts, in their order.
 */
public abstract class FilterIterator<T> implements Iterator<T> {
    private final Iterator<T> input;
    /**
     * True while next holds a match not yet returned, so repeated hasNext() calls pull nothing
     * more.
     */
    private boolean hasNext;
    private T next;

    public FilterIterator(final Iterator<T> input) {
        this.input = input;
    }

    protected abstract boolean matches(T element);

    @Override
    public boolean hasNext() {
        while (!hasNext && input.hasNext()) {
            final T element = input.next();
            if (matches(element)) {
                next = element;
                hasNext = true;
            }
        }
        return hasNext;
    }

    @Override
    public T next() {
        if (!hasNext()) throw new NoSuchElementException();
        hasNext = false;
        final T result = next;
        // Drops the reference, so this iterator does not keep the returned element.
        next = null;
        return result;
    }
}
