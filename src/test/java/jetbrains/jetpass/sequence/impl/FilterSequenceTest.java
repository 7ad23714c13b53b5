/*
 * Checks that FilterSequence yields only the elements its filter matches, in input order. It also
 * checks that the sequence can be iterated more than once and that its size counts only the
 * matches. A null input or null filter is refused at construction.
 */
package jetbrains.jetpass.sequence.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import jetbrains.jetpass.sequence.BaseSequence;
import jetbrains.jetpass.sequence.Sequence;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class FilterSequenceTest {
  /**
   * Hands out a new iterator on each call, which the repeated passes rely on.
   */
  private static final Sequence<Integer> NUMBERS = new BaseSequence<Integer>() {
    @Override
    public Iterator<Integer> iterator() {
      return Arrays.asList(1, 2, 3, 4, 5, 6, 7).iterator();
    }

    @Override
    public int size() {
      return 7;
    }
  };

  private static final FilterFunction<Integer> EVEN = new FilterFunction<Integer>() {
    @Override
    public boolean matches(Integer element) {
      return element % 2 == 0;
    }
  };

  @Test
  public void yieldsTheMatchingElementsInOrderOnEachIteration() {
    FilterSequence<Integer> even = new FilterSequence<Integer>(NUMBERS, EVEN);
    // The second pass shows that iteration starts over from the input rather than going on from
    // where the first pass stopped.
    for (int pass = 0; pass < 2; pass++) {
      List<Integer> seen = new ArrayList<Integer>();
      for (Integer element : even) {
        seen.add(element);
      }
      assertEquals(Arrays.asList(2, 4, 6), seen);
    }
    // Three of the seven numbers are even, so size is 3, not the input's 7.
    assertEquals(3, even.size());
  }

  @Test(expected = IllegalArgumentException.class)
  public void refusesANullInput() {
    new FilterSequence<Integer>(null, EVEN);
  }

  @Test(expected = IllegalArgumentException.class)
  public void refusesANullFilter() {
    new FilterSequence<Integer>(NUMBERS, null);
  }
}
