/*
 * Exercises LinkedEntryMap on a three-entry map a, b, c in insertion order. A repeated put keeps
 * the old value and order, and an entry removed while an ascending or descending iterator is open
 * is skipped by it.
 */
package common.util.collection.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Iterator;
import java.util.Map;

/** J148: insertion-ordered entries that keep their first value and survive removal during iteration. */
public class LinkedEntryMapTest {

    private static LinkedEntryMap<String, Integer> abc() {
        LinkedEntryMap<String, Integer> map = new LinkedEntryMap<>();
        map.put("a", 1);
        map.put("b", 2);
        map.put("c", 3);
        return map;
    }

    @Test
    public void putKeepsTheFirstValue() {
        LinkedEntryMap<String, Integer> map = abc();

        // Putting an existing key returns the kept value 2, and the size and both ends stay as
        // before.
        assertEquals(Integer.valueOf(2), map.put("b", 20));
        assertEquals(3, map.size());
        assertEquals("a", map.eldest().getKey());
        assertEquals("c", map.newest().getKey());
    }

    @Test
    public void removingTheNextEntryDuringIterationSkipsIt() {
        LinkedEntryMap<String, Integer> map = abc();
        Iterator<Map.Entry<String, Integer>> it = map.iterator();

        assertEquals("a", it.next().getKey());
        // b is removed after the iterator has passed a but before it reaches b, so next goes
        // straight to c.
        map.remove("b");

        assertEquals("c", it.next().getKey());
        assertFalse(it.hasNext());
    }

    @Test
    public void removingTheLastEntryEndsADescendingIterationEarly() {
        LinkedEntryMap<String, Integer> map = abc();
        Iterator<Map.Entry<String, Integer>> it = map.descendingIterator();

        assertEquals("c", it.next().getKey());
        // Going down from c, a is removed ahead of the iterator; after b nothing is left, and
        // removing a again returns null.
        map.remove("a");

        assertEquals("b", it.next().getKey());
        assertFalse(it.hasNext());
        assertNull(map.remove("a"));
    }
}
