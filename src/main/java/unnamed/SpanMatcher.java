/*
 * Contract for checking whether a text range matches an item, with a separate factory method for
 * per-match state.
 */
package unnamed;

public interface SpanMatcher {
    Object createState();

    boolean matchesRange(CharSequence text, int start, int end, MatchedItem item);
}
