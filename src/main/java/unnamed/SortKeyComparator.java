/*
 * One comparator class whose type byte picks one of several orderings over different element
 * types. Callers must pass elements of the type that the chosen case casts to, or the cast fails.
 */
package unnamed;

import java.util.Comparator;
import kotlin.jvm.internal.Intrinsics;

public final class SortKeyComparator implements Comparator {
    public SortKeyComparator(byte type) {
        this.type = type;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (type) {
            case 0: {
                SortItem left = (SortItem) first;
                // The arguments are swapped, so preferred items sort first: comparing a preferred
                // item to a non-preferred one compares 0 with 1 and returns a negative value.
                return Intrinsics.compare(((SortItem) second).preferred ? 1 : 0, left.preferred ? 1 : 0);
            }
            case 1: {
                byte[] left = (byte[]) first;
                byte[] right = (byte[]) second;
                // Shorter arrays sort first whatever their content. Arrays of equal length compare
                // by their first differing signed byte, so {1, -2} sorts before {1, 5} because -2
                // - 5 is negative.
                if (left.length == right.length) {
                    for (int index = 0; index < left.length; index++) {
                        byte leftByte = left[index];
                        byte rightByte = right[index];
                        if (leftByte != rightByte) {
                            return leftByte - rightByte;
                        }
                    }
                    return 0;
                }
                return left.length - right.length;
            }
            case 2: {
                RankedEntry left = (RankedEntry) first;
                RankedEntry right = (RankedEntry) second;
                return Intrinsics.compare(left.rank, right.rank);
            }
            case 3: {
                IntSpan left = (BoundedSpan) first;
                IntSpan right = (BoundedSpan) second;
                // Orders spans by length, end minus start. For example, [2,5) against [0,4) gives
                // 3 - 4 = -1.
                return left.end - left.start - (right.end - right.start);
            }
            case 4: {
                UiNode left = (UiNode) first;
                UiNode right = (UiNode) second;
                float leftZ = left.delegate.measurePass.zIndex;
                float rightZ = right.delegate.measurePass.zIndex;
                // Nodes with a lower z-index sort first. Nodes with equal z-index fall back to
                // their place order.
                return leftZ == rightZ ? Intrinsics.compare(left.placeOrder(), right.placeOrder()) : Float.compare(leftZ, rightZ);
            }
            case 5: {
                OrderedEntry left = (OrderedEntry) first;
                OrderedEntry right = (OrderedEntry) second;
                return Intrinsics.compare(left.order, right.order);
            }
            default:
                // Any other type delegates to the shared fallback comparison function and unboxes
                // its result.
                return ((Number) Comparisons.fallbackComparison.invoke(first, second)).intValue();
        }
    }

    public final byte type;
}
