/*
 * Immutable map entry whose mode byte decides its behaviour. In mode 0 it follows the Map.Entry
 * contract: equality by key and value against any entry, a hash of key hash XOR value hash, and
 * the text "key=value". Other modes use identity equality, the identity hash and the default
 * toString. setValue throws in every mode.
 */
package unnamed;

import java.util.Map;
import kotlin.jvm.internal.Intrinsics;

public class ReadOnlyMapEntry implements Map.Entry, MappedMarker {
    public final byte mode;
    public final Object key;
    public final Object value;

    public ReadOnlyMapEntry(Object key, Object value, byte mode) {
        this.mode = mode;
        this.key = key;
        this.value = value;
    }

    @Override
    public boolean equals(Object other) {
        switch (mode) {
            case 0:

                    Map.Entry entry = other instanceof Map.Entry ? (Map.Entry)other : null;
                    if (entry == null) {
                        return false;
                    }
                    else {
                        // Uses null-safe equality, so an entry with a null key and null value
                        // equals any other entry of nulls.
                        return Intrinsics.areEqual(entry.getKey(), key) && Intrinsics.areEqual(entry.getValue(), getValue());
                    }

            default:
                return super.equals(other);
        }
    }

    @Override
    public final Object getKey() {
        switch (mode) {
            case 0:
                return key;
            default:
                return key;
        }
    }

    @Override
    public Object getValue() {
        switch (mode) {
            case 0:
                return value;
            default:
                return value;
        }
    }

    @Override
    public int hashCode() {
        switch (mode) {
            case 0:
                // A null key or value counts as 0. For example, a key hash of 6 and a value hash
                // of 3 give 6 ^ 3 = 5.
                int keyHash = key != null ? key.hashCode() : 0;
                // The value is read through getValue, so a subclass override applies equally in
                // hash, equals and toString.
                Object currentValue = getValue();
                return keyHash ^ (currentValue != null ? currentValue.hashCode() : 0);

            default:
                return super.hashCode();
        }
    }

    @Override
    public Object setValue(Object value) {
        switch (mode) {
            case 0:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }

    @Override
    public String toString() {
        switch (mode) {
            case 0:

                    return key + "=" + getValue();

            default:
                return super.toString();
        }
    }
}
