/*
 * Read-only, random-access list over a fixed array of enum constants. contains, indexOf and
 * lastIndexOf use the element's ordinal as the array index and then check identity, so they take
 * constant time without scanning. This gives correct answers only if slot i of the array holds the
 * constant with ordinal i.
 */
package unnamed;

import java.io.Serializable;
import java.util.RandomAccess;

public final class EnumEntriesList extends ReadOnlyListBase implements EnumEntryCollection, RandomAccess, Serializable {
    public EnumEntriesList(Enum[] entries) {
        super(0);
        this.constants = entries;
    }

    @Override
    public final int getSize() {
        return this.constants.length;
    }

    @Override
    public final boolean contains(Object element) {
        if (element instanceof Enum) {
            Enum entry = (Enum) element;
            int ordinal = entry.ordinal();
            Enum found;
            // An ordinal outside the array, such as one from a larger enum of another type, finds
            // nothing, so there is no match.
            if (ordinal >= 0 && ordinal < this.constants.length) {
                found = this.constants[ordinal];
            } else {
                found = null;
            }
            // The identity check rejects a constant of another enum type with the same ordinal:
            // ordinal 1 of a different enum reads slot 1 here, but that slot holds a different
            // object.
            if (found == entry) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final Object get(int index) {
        Enum[] constants = this.constants;
        int size = constants.length;
        if (index >= 0 && index < size) {
            return constants[index];
        }
        // An out-of-range index is reported with both numbers, for example "index: 5, size: 3".
        ErrorHelper.indexOutOfBounds("index: " + index + ", size: " + size);
        return null;
    }

    @Override
    public final int indexOf(Object element) {
        if (!(element instanceof Enum)) {
            return -1;
        }
        Enum entry = (Enum) element;
        int ordinal = entry.ordinal();
        Enum found;
        if (ordinal >= 0 && ordinal < this.constants.length) {
            found = this.constants[ordinal];
        } else {
            found = null;
        }
        return found == entry ? ordinal : -1;
    }

    /**
     * Gives the same answer as indexOf, because the ordinal slot is the only position ever
     * checked.
     */
    @Override
    public final int lastIndexOf(Object element) {
        if (!(element instanceof Enum)) {
            return -1;
        }
        Enum entry = (Enum) element;
        int ordinal = entry.ordinal();
        Enum found;
        if (ordinal >= 0 && ordinal < this.constants.length) {
            found = this.constants[ordinal];
        } else {
            found = null;
        }
        return found == entry ? ordinal : -1;
    }

    /**
     * Backing array, stored as passed without a copy.
     */
    public final Enum[] constants;
}
