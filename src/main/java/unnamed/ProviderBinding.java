/*
 * Pairs a key with the value provider bound to it. Both are stored as given.
 */
package unnamed;

public final class ProviderBinding implements ValueBinding {
    public ProviderBinding(Object key, ValueProvider provider) {
        this.key = key;
        this.provider = provider;
    }

    public final Object key;
    public final ValueProvider provider;
}
