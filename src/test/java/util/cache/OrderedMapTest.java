/*
 * Runs one shared scenario against both ordered map types. It checks iteration in insertion order
 * in both directions, that putting an existing key returns the old value but keeps it, and that
 * live iterators skip entries removed after they were created.
 */
package util.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Iterator;
import java.util.Map.Entry;
import org.junit.Test;

public class OrderedMapTest {

    private static String rest(Iterator<Entry<String, Integer>> it) {
        StringBuilder s = new StringBuilder();
        while (it.hasNext()) s.append(it.next().getKey());
        return s.toString();
    }

    /** Insertion order both ways, first value kept, removed pending entries skipped. */
    private static void check(LinkedNodeMap<String, Integer> m) {
        // Each new key returns null and stores its character code, so a maps to 97.
        for (String k : new String[] {"a", "b", "c", "d"}) assertNull(m.put(k, (int) k.charAt(0)));
        assertEquals(Integer.valueOf('a'), m.put("a", 0));
        assertEquals("abcd", rest(m.iterator()));
        assertEquals("dcba", rest(m.descendingIterator()));
        assertEquals("[a=97, b=98, c=99, d=100]", m.toString());

        // Before the removals, each iterator has consumed one end: up has passed a, and down has
        // passed d.
        Iterator<Entry<String, Integer>> up = m.iterator(), down = m.descendingIterator();
        up.next();
        down.next();
        m.remove("b");
        assertEquals("cd", rest(up));
        m.remove("c");
        assertEquals("a", rest(down));
        // Only a and d remain.
        assertEquals(2, m.size());
    }

    @Test
    public void indexedAndLinearMapsKeepOrder() {
        check(new IndexedLinkedMap<>());
        // check takes a LinkedNodeMap, so IndexedLinkedMap must be usable as one.
        check(new LinkedNodeMap<>());
    }

    @Test
    public void getEntryFindsTheKeysOwnEntry() {
        IndexedLinkedMap<String, Integer> m = new IndexedLinkedMap<>();
        m.put("a", 1);
        m.put("b", 2);
        Entry<String, Integer> e = m.getEntry("b");
        assertEquals("b", e.getKey());
        assertEquals(Integer.valueOf(2), e.getValue());
        assertNull(m.getEntry("z"));
    }
}
