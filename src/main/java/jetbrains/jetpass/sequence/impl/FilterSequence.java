/*
 * Presents only the input elements that the filter function accepts, building a new filtering
 * iterator over the input on every iteration.
 */
package jetbrains.jetpass.sequence.impl;

import java.util.Iterator;

import jetbrains.jetpass.sequence.BaseSequence;
import jetbrains.jetpass.sequence.Sequence;
import jetbrains.jetpass.sequence.iter.FilterIterator;

public class FilterSequence<T> extends BaseSequence<T> {
    protected final Sequence<T> input;
    protected final FilterFunction<T> filter;

    public FilterSequence(final Sequence<T> input, final FilterFunction<T> filter) {
        // A null input or filter fails here, not at first iteration.
        if (filter == null || input == null) throw new IllegalArgumentException();
        this.input = input;
        this.filter = filter;
    }

    @Override
    public Iterator<T> iterator() {
        return new FilterIterator<T>(input.iterator()) {
            @Override
            protected boolean matches(T element) {
                return FilterSequence.this.filter.matches(element);
            }
        };
    }

    @Override
    public int size() {
        // Counts by a full filtered pass, running the filter again on each call; input 1..5 with
        // an even-number filter gives 2.
        int size = 0;
        for (final T el : this) size++;
        return size;
    }

}
