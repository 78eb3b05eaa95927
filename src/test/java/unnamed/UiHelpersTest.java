/*
 * Plain JVM tests of UiHelpersKt helpers: matrix inversion, ellipse hit tests, colour alpha and
 * float packing, node search, a heap, descriptor hashing and text, and channel-flow capacities.
 * They also cover constraint and layout-cache reuse, scrolling, and transitions remembered across
 * recompositions. pack, node and descriptor build inputs by hand, and run bridges suspend calls
 * from Java through runBlocking.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.FlowKt;
import org.junit.Test;

public class UiHelpersTest {
    @Test
    public void invertMatrixRejectsSingularAndShortInputs() {
        float[] m = {2, 0, 0, 0, 0, 2, 0, 0, 0, 0, 2, 0, 0, 0, 0, 2};
        // Source and destination are the same array, so inversion works in place. The diagonal of
        // 2 becomes 0.5, and the off-diagonal entries stay 0.
        assertTrue(UiHelpersKt.invertMatrix(m, m));
        assertEquals(0.5f, m[0], 0f);
        assertEquals(0.5f, m[15], 0f);
        assertEquals(0f, m[1], 0f);
        float[] target = {7};
        // An all-zero matrix cannot be inverted, and the copy keeps the real target unwritten.
        assertFalse(UiHelpersKt.invertMatrix(new float[16], Arrays.copyOf(target, 16)));
        // A 15-element source is refused too, and target's first entry is still 7 afterwards.
        assertFalse(UiHelpersKt.invertMatrix(new float[15], target));
        assertEquals(7f, target[0], 0f);
    }

    static long pack(float x, float y) {
        // x fills the high 32 bits and y the low 32 as raw float bits. The mask stops a negative y
        // from sign-extending over x.
        return ((long) Float.floatToRawIntBits(x) << 32) | (Float.floatToRawIntBits(y) & 0xFFFFFFFFL);
    }

    @Test
    public void ellipseColourAndPacking() {
        // Centre (10, 10) with radii 2 and 1: (12, 10) lies on the boundary and counts as inside,
        // while (12, 10.1) is outside. Zero radii contain nothing, not even the centre.
        assertTrue(UiHelpersKt.isInEllipse(12f, 10f, 10f, 10f, pack(2f, 1f)));
        assertFalse(UiHelpersKt.isInEllipse(12f, 10.1f, 10f, 10f, pack(2f, 1f)));
        assertFalse(UiHelpersKt.isInEllipse(10f, 10f, 10f, 10f, 0L));
        long red = 0xFFFF0000L << 32;
        // NaN and 1 leave the colour as it is; 0.5 turns the top alpha byte from FF to 80.
        assertEquals(red, UiHelpersKt.applyAlpha(Float.NaN, red));
        assertEquals(red, UiHelpersKt.applyAlpha(1f, red));
        assertEquals(0x80FF0000L << 32, UiHelpersKt.applyAlpha(0.5f, red));
        // The bits of 1f, 0x3F800000, fill the high half, and the first flag sets the lowest bit.
        assertEquals(0x3F800000_00000001L, UiHelpersKt.packFloatWithFlags(1f, true, false));
        gn1 rect = UiHelpersKt.rectFromOffsetAndSize(pack(10, 20), pack(30, 40));
        // Right and bottom are offset plus size: 10 + 30 = 40 and 20 + 40 = 60.
        assertEquals(List.of(10f, 20f, 40f, 60f), List.of(rect.a, rect.b, rect.c, rect.d));
    }

    /**
     * h gets the node's own kind bits, i ORs them with the child's i, and k points at the child.
     */
    static UiNodeBase node(int kinds, UiNodeBase child) {
        UiNodeBase node = new UiNodeBase() { };
        node.h = kinds;
        node.i = kinds | (child == null ? 0 : child.i);
        node.k = child;
        return node;
    }

    @Test
    public void findNodeOfTypeStopsAtLayoutNodes() {
        UiNodeBase target = node(8, null);
        // The search passes a kind-1 node to reach the kind-8 target. A kind-2 node in between
        // ends it with null, and asking for kind 16 finds nothing.
        assertSame(target, UiHelpersKt.findNodeOfType(node(0, node(1, target)), 8));
        assertNull(UiHelpersKt.findNodeOfType(node(0, node(2, target)), 8));
        assertNull(UiHelpersKt.findNodeOfType(node(0, node(1, target)), 16));
    }

    @Test
    public void heapPopsLargestWithItsDuplicates() {
        y61 heap = new y61();
        // Five pushes with two repeated values. The drain loop runs while heap.b is positive and
        // yields each distinct value once, largest first. One more removeMax on the drained heap
        // throws.
        for (int v : new int[] {5, 3, 4, 3, 5}) UiHelpersKt.pushHeap(heap, v);
        assertEquals(4, heap.b);
        List<Integer> popped = new ArrayList<>();
        while (heap.b > 0) popped.add(UiHelpersKt.removeMax(heap));
        assertEquals(List.of(5, 4, 3), popped);
        assertThrows(IndexOutOfBoundsException.class, () -> UiHelpersKt.removeMax(heap));
    }

    /**
     * The fake answers with the given name, kind and child descriptors, and names element i as e
     * followed by its index.
     */
    static u02 descriptor(String name, Object kind, u02... elements) {
        return new u02() {
            public String b() { return name; }
            public Object c() { return kind; }
            public int d() { return elements.length; }
            public String e(int index) { return "e" + index; }
            public u02 i(int index) { return elements[index]; }
        };
    }

    @Test
    public void descriptorHashAndText() {
        u02 point = descriptor("Point", "CLASS", descriptor("kotlin.Int", "INT"), descriptor("kotlin.Int", "INT"));
        assertEquals("Point(e0: kotlin.Int, e1: kotlin.Int)", UiHelpersKt.descriptorToString(point));
        u02 same = descriptor("Point", "X", descriptor("kotlin.Int", "INT"), descriptor("kotlin.Int", "INT"));
        u02 other = descriptor("Point", "CLASS", descriptor("kotlin.Int", "INT"), descriptor("kotlin.Int", "LONG"));
        // same differs from point only in its own kind and hashes equal. other differs in a
        // child's kind and hashes apart. So child kinds enter the hash and the top-level kind does
        // not.
        assertEquals(UiHelpersKt.hashTree(point, new u02[0]), UiHelpersKt.hashTree(same, new u02[0]));
        assertNotEquals(UiHelpersKt.hashTree(point, new u02[0]), UiHelpersKt.hashTree(other, new u02[0]));
        // With no elements, the hash is three rounds of times 31 plus 1, starting from the name's
        // hash.
        assertEquals(((31 * "Empty".hashCode() + 1) * 31 + 1) * 31 + 1, UiHelpersKt.hashTree(descriptor("Empty", null), new u02[0]));
    }

    /**
     * Builds a channel flow with the given context, capacity and overflow. It returns its upstream
     * as given, and its collect does nothing.
     */
    static em channelFlow(int capacity, BufferOverflow overflow, Flow<Object> upstream) {
        return new em(EmptyCoroutineContext.INSTANCE, capacity, overflow) {
            public Flow<Object> b() { return upstream; }
            public Object collect(FlowCollector<? super Object> collector, Continuation<? super Unit> c) { return Unit.INSTANCE; }
        };
    }

    @Test
    public void asChannelFlowCapacities() {
        Flow<Object> upstream = FlowKt.flowOf(1);
        t7<Object> plain = UiHelpersKt.asChannelFlow(upstream);
        // A flow that is not already a channel flow gets capacity am.b - 1, SUSPEND, the empty
        // context and itself as upstream.
        assertEquals(List.of(am.b - 1, BufferOverflow.SUSPEND, EmptyCoroutineContext.INSTANCE, upstream), List.of(plain.a, plain.b, plain.c, plain.d));
        // 10 and 0 keep their capacity, -3 becomes am.b - 1, and -2 with DROP_OLDEST becomes 0. A
        // null upstream makes the channel flow itself the upstream.
        assertEquals(10, UiHelpersKt.asChannelFlow(channelFlow(10, BufferOverflow.SUSPEND, upstream)).a);
        assertEquals(am.b - 1, UiHelpersKt.asChannelFlow(channelFlow(-3, BufferOverflow.SUSPEND, upstream)).a);
        t7<Object> dropping = UiHelpersKt.asChannelFlow(channelFlow(-2, BufferOverflow.DROP_OLDEST, upstream));
        assertEquals(List.of(0, BufferOverflow.DROP_OLDEST, upstream), List.of(dropping.a, dropping.b, dropping.d));
        assertEquals(0, UiHelpersKt.asChannelFlow(channelFlow(0, BufferOverflow.SUSPEND, upstream)).a);
        em whole = channelFlow(10, BufferOverflow.DROP_LATEST, null);
        assertSame(whole, UiHelpersKt.asChannelFlow(whole).d);
    }

    @Test
    public void constraintsAndLayoutCache() {
        long bounded = as2.m(10, 200, 0, 300);
        // With true, the 500.2 result is held to the bound of 200, and 50.2 rounds up to 51. With
        // false and 1 the result is 501, above the bound, but false with 2 still gives 200.
        assertEquals(200, ht.h(UiHelpersKt.finalConstraints(bounded, true, 1, 500.2f)));
        assertEquals(51, ht.h(UiHelpersKt.finalConstraints(bounded, true, 1, 50.2f)));
        assertEquals(501, ht.h(UiHelpersKt.finalConstraints(bounded, false, 1, 500.2f)));
        assertEquals(200, ht.h(UiHelpersKt.finalConstraints(bounded, false, 2, 500.2f)));
        long result = UiHelpersKt.finalConstraints(as2.m(200, 200, 0, Integer.MAX_VALUE), true, 1, 5f);
        assertEquals(List.of(0, 200, Integer.MAX_VALUE), List.of(ht.j(result), ht.h(result), ht.g(result)));

        FontFamilyResolver fonts = new FontFamilyResolver() { };
        TextStyle style = new TextStyle(16f);
        // With no cache a new one is made, its style resolved with Normal and the given direction.
        f51 first = UiHelpersKt.obtainLayoutCache(null, LayoutDirection.Ltr, style, new e00(2f, 1f), fonts);
        assertEquals(new TextStyle(16f, yf0.Normal, LayoutDirection.Ltr), first.b);
        // Changing only the second e00 value, or passing no cache with the same inputs, gives the
        // first cache back. A different first value builds a new one, and f51.h then holds that
        // new one.
        assertSame(first, UiHelpersKt.obtainLayoutCache(first, LayoutDirection.Ltr, style, new e00(2f, 1.5f), fonts));
        assertSame(first, UiHelpersKt.obtainLayoutCache(null, LayoutDirection.Ltr, style, new e00(2f, 1f), fonts));
        f51 denser = UiHelpersKt.obtainLayoutCache(first, LayoutDirection.Ltr, style, new e00(3f, 1f), fonts);
        assertNotSame(first, denser);
        assertSame(denser, f51.h);
    }

    static Object run(kotlin.jvm.functions.Function1<Continuation<? super Object>, Object> body) throws InterruptedException {
        // Java cannot call suspend functions directly, so body receives runBlocking's continuation
        // and runs on the blocking thread.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> body.invoke(c));
    }

    @Test
    public void scrollingAddsWhatWasConsumed() throws InterruptedException {
        List<Float> deltas = new ArrayList<>();
        ScrollableState half = new ScrollableState(d -> d / 2);
        // scrollBy returns what the state consumed: half of 10 is 5.
        assertEquals(5f, (Float) run(c -> UiHelpersKt.scrollBy(half, 10f, c)), 0f);
        ScrollableState all = new ScrollableState(d -> { deltas.add(d); return d; });
        // The animated scroll adds up everything consumed, 100 in all, spread over more than two
        // deltas.
        assertEquals(100f, (Float) run(c -> UiHelpersKt.animateScrollBy(all, 100f, new SpringSpec(null), c)), 0f);
        assertTrue(deltas.size() > 2);
    }

    @Test
    public void transitionsAndTheirAnimationsOutliveRecomposition() {
        MutableTransitionState state = new MutableTransitionState("a");
        List<Object> seen = new ArrayList<>();
        InfiniteTransition infinite = new InfiniteTransition();
        InfiniteRepeatableSpec spec = new InfiniteRepeatableSpec(new SpringSpec(null));
        float[] target = {1f};
        Composition composition = new Composition((c, changed) -> {
            Composer ph = (Composer) c;
            pi2 transition = UiHelpersKt.rememberTransition(state, "t", ph, 0);
            seen.add(transition);
            seen.add(UiHelpersKt.updateTransition(LayoutDirection.Rtl, ph, 0, 0));
            seen.add(UiHelpersKt.rememberTransitionAnimation(transition, 0f, 100f, new SpringSpec(null), ComposeAnimationKt.FloatConverter, ph, 0));
            seen.add(UiHelpersKt.rememberInfiniteAnimation(infinite, 0f, target[0], spec, ph));
            return Unit.INSTANCE;
        });
        composition.compose();
        // Two compositions add eight entries. Matching halves show that every value is remembered
        // rather than rebuilt.
        composition.compose();
        assertEquals(seen.subList(0, 4), seen.subList(4, 8));
        pi2 transition = (pi2) seen.get(0);
        oi2 animation = (oi2) seen.get(2);
        assertEquals(LayoutDirection.Rtl, ((pi2) seen.get(1)).state.c.getValue());
        assertEquals(List.of(animation), transition.animations);
        assertEquals(0f, animation.m.getValue());
        // The test expects halfway to equal the animation's value at half its duration.
        animation.k.j(0.5f);
        float halfway = (Float) animation.m.getValue();
        assertEquals(animation.a().b(animation.a().c() / 2), halfway);
        assertTrue(halfway > 0f && halfway < 100f);
        assertEquals(-1f, animation.k.i(), 0f);
        animation.k.j(-3f);
        assertEquals(List.of(100f, true), List.of(animation.m.getValue(), animation.j.getValue()));
        // An infinite animation takes a new target on recomposition under the same spec.
        target[0] = 2f;
        composition.compose();
        assertEquals(2f, ((InfiniteAnimationState) seen.get(3)).b);
        // Disposing the composition removes the animation from its transition.
        composition.dispose();
        assertTrue(transition.animations.isEmpty());
    }
}
