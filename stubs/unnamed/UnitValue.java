// Stand-in for kotlin.Unit as the shrunk build reads it: a static INSTANCE holding kotlin's own Unit.
package unnamed;

public final class UnitValue {
    public static final Object INSTANCE = kotlin.Unit.INSTANCE;

    private UnitValue() {
    }
}
