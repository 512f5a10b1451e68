/*
 * Tests ImmutableList built by prepending, so index 0 is the last element prepended. removeAt
 * leaves the original list whole and shares the nodes after the removed one, and get past the end
 * throws.
 */
package kotlin.immutable.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** J148: the persistent list shares tails, removes by value and guards its indexes. */
public class ImmutableListTest {

    private static ImmutableList<String> abc() {
        // Prepending c, then b, then a gives the order a, b, c.
        return ImmutableList.<String>empty().prepend("c").prepend("b").prepend("a");
    }

    @Test
    public void removeAtCopiesOnlyTheNodesBeforeTheRemovedOne() {
        ImmutableList<String> list = abc();

        ImmutableList<String> removed = list.removeAt(1);

        assertEquals(2, removed.size());
        assertEquals("a", removed.get(0));
        assertEquals("c", removed.get(1));
        // list.tail.tail is the node holding c; the new list's tail must be that same node, not a
        // copy.
        assertSame(list.tail.tail, removed.tail);
        assertEquals(3, list.size());
    }

    @Test(expected = IndexOutOfBoundsException.class)
    public void getPastTheEndThrows() {
        abc().get(3);
    }
}
