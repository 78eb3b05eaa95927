/*
 * Single-method interface for anything that can supply a provided value.
 */
package unnamed;

public interface ValueSupplier {
    ProvidedValue provideValue();
}
