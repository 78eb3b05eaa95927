/*
 * Tests small Compose-style pieces through a Composer stub that appends every call to one list, so
 * the assertions check both which calls happened and their order. The content lambdas are invoked
 * with a changed-flags integer, and the tests check whether they run or skip and what flags reach
 * their slot lambdas. The other tests cover a horizontal alignment element's node creation, update
 * and equality, a spring spec's defaults, equality and conversion, and a counter record copied
 * across snapshot ids.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class ComposablePiecesTest {
    /**
     * Records each call as text; shouldExecute answers the execute field, which the test sets, so
     * one test can drive both the skip path and the run path.
     */
    static class Composer implements ComposerHandle {
        final List<String> calls = new ArrayList<>();
        boolean execute;

        @Override
        public boolean shouldExecute(int parametersChanged, boolean flags) {
            calls.add("execute " + parametersChanged + " " + flags);
            return execute;
        }

        @Override
        public void skipToGroupEnd() {
            calls.add("skip");
        }
    }

    /**
     * Returns a two-argument lambda that records its name with the changed value it was given and
     * returns Unit.
     */
    static Function2<Object, Object, Object> slot(List<String> calls, String name) {
        return (composer, changed) -> {
            calls.add(name + " " + changed);
            return Unit.INSTANCE;
        };
    }

    @Test
    public void conditionalContentSkipsWhenDeclined() {
        Composer composer = new Composer();
        ConditionalContent content = new ConditionalContent(null, null, null, null, null, 0L, 1f, null);
        // With changed 6 the content asks shouldExecute(0, false) and, when refused, calls
        // skipToGroupEnd; with 5 it asks shouldExecute(1, true), as the list checked below shows.
        assertSame(kotlin.Unit.INSTANCE, content.invoke(composer, 6));
        composer.execute = true;
        content.invoke(composer, 5);
        assertEquals(List.of("execute 0 false", "skip", "execute 1 true"), composer.calls);
    }

    @Test
    public void contentLambdasPassTheirFlagsToTheSlots() {
        Composer composer = new Composer();
        // Built with 6, this invoker passes 7 to both the main and the fallback slot; each
        // DispatchingContent invoked with 8 passes 1, whichever kind byte it has.
        new ContentInvokerWithFlags(null, slot(composer.calls, "main"), slot(composer.calls, "fallback"), null, 0, 0, 0, 0, null, 6)
                .invoke(composer, 0);
        new DispatchingContent(null, slot(composer.calls, "shared"), 0, (byte) 0).invoke(composer, 8);
        new DispatchingContent(null, slot(composer.calls, "box"), 0, (byte) 1).invoke(composer, 8);
        // Invoked with 0, this returns Unit and records no composer call, since the final list
        // holds only slot entries.
        assertSame(kotlin.Unit.INSTANCE, new ContentInvoker(null, null, null, null, null, 0, 0f, null, 0).invoke(composer, 0));
        assertEquals(List.of("main 7", "fallback 7", "shared 1", "box 1"), composer.calls);
    }

    @Test
    public void horizontalAlignmentElementSetsItsNode() {
        AlignmentValue start = new AlignmentValue() { };
        Function2<Object, Object, Object> info = slot(new ArrayList<>(), "info");
        HorizontalAlignmentElement<?> element = new HorizontalAlignmentElement<>(start, info);
        // create() yields a node that holds the same alignment and inspector lambda with
        // Horizontal orientation; update() writes the alignment and the orientation onto an
        // existing node.
        AlignmentNode node = (AlignmentNode) element.create();
        assertSame(start, node.alignment);
        assertSame(info, node.inspectorInfo);
        assertSame(LayoutOrientation.Horizontal, node.orientation);
        AlignmentNode other = new AlignmentNode();
        element.update(other);
        assertSame(start, other.alignment);
        assertSame(LayoutOrientation.Horizontal, other.orientation);
        // Two elements built from the same pair are equal and have the same hash; another
        // alignment instance makes them unequal.
        assertEquals(element, new HorizontalAlignmentElement<>(start, info));
        assertEquals(element.hashCode(), new HorizontalAlignmentElement<>(start, info).hashCode());
        assertNotEquals(element, new HorizontalAlignmentElement<>(new AlignmentValue() { }, info));
    }

    @Test
    public void springSpecEqualityAndConversion() {
        // The one-argument form gets damping 1 and stiffness 1500 and equals the explicit form; a
        // different damping ratio or a non-null threshold breaks equality.
        SpringSpec spec = new SpringSpec(null);
        assertEquals(1f, spec.dampingRatio, 0f);
        assertEquals(1500f, spec.stiffness, 0f);
        assertEquals(new SpringSpec(1f, 1500f, null), spec);
        assertEquals(new SpringSpec(1f, 1500f, null).hashCode(), spec.hashCode());
        assertNotEquals(new SpringSpec(0.5f, 1500f, null), spec);
        assertNotEquals(new SpringSpec("target"), spec);

        VectorValue vector = new VectorValue();
        // The converter maps only "target" to the vector, so the converted spring keeps damping
        // 0.5 and stiffness 200 and holds the vector, while a null threshold converts to null.
        TypeConverter converter = new TypeConverter(value -> "target".equals(value) ? vector : null);
        VectorizedSpring spring = (VectorizedSpring) new SpringSpec(0.5f, 200f, "target").convert(converter);
        assertSame(vector, spring.visibilityThreshold);
        assertEquals(0.5f, spring.dampingRatio, 0f);
        assertEquals(200f, spring.stiffness, 0f);
        assertNull(((VectorizedSpring) spec.convert(converter)).visibilityThreshold);
    }

    @Test
    public void timedCounterRecords() {
        // createAt keeps count 4 but takes the new id 9, and createDefault takes the current
        // snapshot's id; copyFrom then copies only the count, 11, and leaves the id at 9.
        TimedCounter counter = new TimedCounter(4, 7L);
        TimedCounter copy = (TimedCounter) counter.createAt(9L);
        assertEquals(4, copy.count);
        assertEquals(9L, copy.snapshotId);
        assertEquals(Snapshots.current().getId(), counter.createDefault().snapshotId);
        copy.copyFrom(new TimedCounter(11, 1L));
        assertEquals(11, copy.count);
        assertEquals(9L, copy.snapshotId);
    }
}
