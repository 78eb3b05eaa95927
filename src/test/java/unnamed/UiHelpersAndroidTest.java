/*
 * Robolectric tests, under native graphics, of the UiHelpersKt functions that need real Android
 * drawing and text classes. They cover drawShape's choice of call for each outline, isPointInPath,
 * and getHorizontalOffset over a two-paragraph layout built from real StaticLayouts.
 */
package unnamed;

import static org.junit.Assert.*;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UiHelpersAndroidTest {
    static long pack(float x, float y) {
        return UiHelpersTest.pack(x, y);
    }

    @Test
    public void drawShapePerOutlineKind() {
        List<String> calls = new ArrayList<>();
        // The scope records which of its three overridden calls drawShape makes and whether the
        // geometry matches. The rectangle (1, 2, 4, 6) gives top-left (1, 2) and size (3, 4), and
        // the trailing digit of the rect entry is the blend mode passed.
        h60 scope = new h60() {
            public void S(long color, long topLeft, long size, int blendMode) { calls.add("rect " + (topLeft == pack(1, 2)) + (size == pack(3, 4)) + blendMode); }
            public void K(a8 path, long color, tb0 style) { calls.add("path " + path.a.isEmpty()); }
            public void f0(long color, long topLeft, long size, long radius, tb0 style) { calls.add("round " + (radius == pack(5, 5)) + (size == pack(3, 4))); }
        };
        long corner = pack(5, 6);
        UiHelpersKt.drawShape(scope, new ld1(new gn1(1, 2, 4, 6)), 0L);
        // Four equal corners of (5, 6) end in one rounded-rect call whose radius the test expects
        // to be (5, 5). One zero corner, on the next line, sends a non-empty path instead.
        UiHelpersKt.drawShape(scope, new md1(new RoundRect(1, 2, 4, 6, corner, corner, corner, corner)), 0L);
        UiHelpersKt.drawShape(scope, new md1(new RoundRect(1, 2, 4, 6, corner, 0L, corner, corner)), 0L);
        UiHelpersKt.drawShape(scope, new kd1(new a8()), 0L);
        assertEquals(List.of("rect truetrue3", "round truetrue", "path false", "path true"), calls);
        // An outline type the when does not list throws NoWhenBranchMatchedException.
        assertThrows(kotlin.NoWhenBranchMatchedException.class, () -> UiHelpersKt.drawShape(scope, new m10() { }, 0L));
    }

    @Test
    public void pointInPath() {
        a8 square = new a8();
        square.a.addRect(0, 0, 10, 10, android.graphics.Path.Direction.CW);
        assertTrue(UiHelpersKt.isPointInPath(5, 5, square));
        assertFalse(UiHelpersKt.isPointInPath(20, 20, square));
        assertThrows(IllegalStateException.class, () -> UiHelpersKt.isPointInPath(Float.NaN, 0, square));
    }

    /**
     * Each paragraph is a centred StaticLayout 200 wide, placed at character start and line
     * startLine.
     */
    static te1 paragraph(String text, int start, int startLine) {
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), new TextPaint(), 200)
                .setAlignment(Layout.Alignment.ALIGN_CENTER).build();
        return new te1(new Paragraph(new TextLayout(layout)), start, start + text.length(), startLine, startLine + layout.getLineCount());
    }

    @Test
    public void horizontalOffsetOfALine() {
        te1 first = paragraph("wide first line", 0, 0);
        te1 second = paragraph("i", 15, 1);
        kf2 result = new kf2(new TextLayoutInput(new AnnotatedString("wide first linei")), new MultiParagraph(List.of(first, second), 5));
        // Centred in the same width, the one-letter line starts further right than the wide one.
        // So a match proves that offset 15 picked the second paragraph.
        float left = second.a.d.layout.getLineLeft(0);
        assertTrue(left > first.a.d.layout.getLineLeft(0));
        assertEquals(left, UiHelpersKt.getHorizontalOffset(result, 15), 0f);
        assertEquals(0f, UiHelpersKt.getHorizontalOffset(result, -1), 0f);
        kf2 empty = new kf2(new TextLayoutInput(new AnnotatedString("")), new MultiParagraph(List.of(paragraph("", 0, 0)), 5));
        assertEquals(0f, UiHelpersKt.getHorizontalOffset(empty, 0), 0f);
    }
}
