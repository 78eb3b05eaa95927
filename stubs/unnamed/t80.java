// Stand-in for the Kotlin compiler's outlined throw helpers; in Java, since Kotlin code cannot create
// kotlin.KotlinNothingValueException.
package unnamed;

public final class t80 {
    private t80() {
    }

    public static void q() {
        throw new kotlin.KotlinNothingValueException();
    }

    public static void n() {
        throw new kotlin.NoWhenBranchMatchedException();
    }

    public static void h(String message) {
        throw new IllegalArgumentException(message);
    }
}
