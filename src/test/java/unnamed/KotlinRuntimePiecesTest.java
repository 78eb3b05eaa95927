/*
 * Tests small runtime helpers: a list over enum entries, a read-only map entry with two modes, a
 * comparator whose byte argument picks the sort key, and a property reference that refuses to be
 * invoked. Each test builds the helper directly and checks it against the Java collection
 * contracts or against the expected exceptions.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.AbstractMap;
import java.util.List;
import org.junit.Test;

public class KotlinRuntimePiecesTest {
    enum Colour { RED, GREEN, BLUE }

    /**
     * Gives a constant of another enum to look up in Colour's list.
     */
    enum Other { ONE }

    @Test
    public void enumEntriesListGoesByOrdinal() {
        // BLUE is found at index 2, while a constant of another enum or a String answers -1 and is
        // never matched by position.
        List<?> list = new EnumEntriesList(Colour.values());
        assertEquals(3, list.size());
        assertEquals(Colour.GREEN, list.get(1));
        assertTrue(list.contains(Colour.BLUE));
        assertEquals(2, list.indexOf(Colour.BLUE));
        assertEquals(2, list.lastIndexOf(Colour.BLUE));
        assertFalse(list.contains(Other.ONE));
        assertEquals(-1, list.indexOf(Other.ONE));
        assertEquals(-1, list.indexOf("RED"));
        assertEquals(List.of(Colour.RED, Colour.GREEN, Colour.BLUE), list);
        // A read past the end throws with the message "index: 5, size: 3".
        IndexOutOfBoundsException e = assertThrows(IndexOutOfBoundsException.class, () -> list.get(5));
        assertEquals("index: 5, size: 3", e.getMessage());
    }

    @Test
    public void readOnlyMapEntryModes() {
        // Mode 0 keeps the Map.Entry contract: it equals any entry with the same key and value,
        // its hash is the key hash xor the value hash, nulls hash to 0, and toString gives
        // key=value.
        ReadOnlyMapEntry entry = new ReadOnlyMapEntry("k", 3, (byte) 0);
        assertEquals(new AbstractMap.SimpleEntry<>("k", 3), entry);
        assertNotEquals(entry, new AbstractMap.SimpleEntry<>("k", 4));
        assertNotEquals(entry, "k=3");
        assertEquals("k".hashCode() ^ 3, entry.hashCode());
        assertEquals(0, new ReadOnlyMapEntry(null, null, (byte) 0).hashCode());
        assertEquals("k=3", entry.toString());
        assertThrows(UnsupportedOperationException.class, () -> entry.setValue(4));

        // Mode 1 uses identity: an entry with the same key and value is unequal, and its hash is
        // the identity hash; both modes reject setValue.
        ReadOnlyMapEntry other = new ReadOnlyMapEntry("k", 3, (byte) 1);
        assertNotEquals(other, new ReadOnlyMapEntry("k", 3, (byte) 1));
        assertEquals(System.identityHashCode(other), other.hashCode());
        assertThrows(UnsupportedOperationException.class, () -> other.setValue(4));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void sortKeyComparatorTypes() {
        // Kind 0 sorts true before false.
        assertTrue(new SortKeyComparator((byte) 0).compare(new SortItem(true), new SortItem(false)) < 0);
        SortKeyComparator bytes = new SortKeyComparator((byte) 1);
        // Kind 1 puts the shorter array first whatever its bytes, {5} before {0, 0}, and compares
        // bytes as signed, so -128 comes before 127.
        assertTrue(bytes.compare(new byte[] {5}, new byte[] {0, 0}) < 0);
        assertTrue(bytes.compare(new byte[] {-128}, new byte[] {127}) < 0);
        assertEquals(0, bytes.compare(new byte[] {1, 2}, new byte[] {1, 2}));
        assertTrue(new SortKeyComparator((byte) 2).compare(new RankedEntry(1), new RankedEntry(2)) < 0);
        assertTrue(new SortKeyComparator((byte) 3).compare(new BoundedSpan(2, 5), new BoundedSpan(0, 10)) < 0);
        SortKeyComparator z = new SortKeyComparator((byte) 4);
        // Kind 4 orders by the float first, so 0 comes before 1 even with index 9 against 0; on
        // equal floats it orders by the integer, 9 before 10.
        UiNode low = new UiNode(new NodeDelegate(new MeasurePass(0f)), 9);
        UiNode high = new UiNode(new NodeDelegate(new MeasurePass(1f)), 0);
        UiNode lowLater = new UiNode(new NodeDelegate(new MeasurePass(0f)), 10);
        assertTrue(z.compare(low, high) < 0);
        assertTrue(z.compare(low, lowLater) < 0);
        assertTrue(new SortKeyComparator((byte) 5).compare(new OrderedEntry(3), new OrderedEntry(1)) > 0);
        // Kind 9 compares Strings in natural order.
        assertTrue(new SortKeyComparator((byte) 9).compare("a", "b") < 0);
    }

    @Test
    public void syntheticPropertyReferenceRefuses() {
        // invoke throws ReflectionUnavailableError until syntheticJavaProperty is set, and
        // UnsupportedOperationException after that.
        SyntheticPropertyReference reference = new SyntheticPropertyReference("name", "getName()");
        assertThrows(ReflectionUnavailableError.class, () -> reference.invoke("receiver"));
        reference.syntheticJavaProperty = true;
        assertThrows(UnsupportedOperationException.class, () -> reference.invoke("receiver"));
    }
}
