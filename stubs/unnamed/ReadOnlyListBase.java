// Stand-in for kotlin.collections.AbstractList with the constructor argument the shrunk build kept.
package unnamed;

@SuppressWarnings("rawtypes")
public abstract class ReadOnlyListBase extends kotlin.collections.AbstractList {
    protected ReadOnlyListBase(int unused) {
    }
}
