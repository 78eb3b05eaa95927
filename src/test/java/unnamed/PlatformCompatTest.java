/*
 * Robolectric tests of the PlatformCompat helpers and AssetDescriptorCallable, each checked
 * against the platform object it sets or returns.
 */
package unnamed;

import static org.junit.Assert.*;

import android.content.res.AssetFileDescriptor;
import android.graphics.BlendMode;
import android.graphics.Paint;
import android.graphics.RenderNode;
import android.os.ParcelFileDescriptor;
import android.text.TextPaint;
import android.view.View;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlatformCompatTest {
    @Test
    public void cursorMovesAfterOrBefore() {
        // Each argument lands in its own decimal digit, so 620 plus the option reads as start 0,
        // end 6, offset 2. The loose call passes CURSOR_AFTER and the strict one CURSOR_BEFORE.
        TextPaint paint = new TextPaint() {
            @Override
            public int getTextRunCursor(CharSequence text, int start, int end, boolean rtl, int offset, int option) {
                return start * 1000 + end * 100 + offset * 10 + option;
            }
        };
        assertEquals(620 + Paint.CURSOR_AFTER, PlatformCompat.getTextRunCursorLoose(paint, "abcdef", 6, 2));
        assertEquals(620 + Paint.CURSOR_BEFORE, PlatformCompat.getTextRunCursorStrict(paint, "abcdef", 6, 2));
    }

    @Test
    public void api29Calls() throws Exception {
        // RenderNode, BlendMode and the force-dark flag are API 29 platform APIs, so this test
        // needs a Robolectric SDK of at least 29.
        View view = new View(RuntimeEnvironment.getApplication());
        PlatformCompat.disableForceDark(view);
        assertFalse(view.isForceDarkAllowed());
        RenderNode node = new RenderNode("node");
        PlatformCompat.applyElevation(node, 4f);
        PlatformCompat.applyScaleY(node, 2f);
        assertEquals(4f, node.getElevation(), 0f);
        assertEquals(2f, node.getScaleY(), 0f);
        assertEquals(BlendMode.SRC_IN, PlatformCompat.createBlendFilter(0xff0000ff, BlendMode.SRC_IN).getMode());

        File file = File.createTempFile("asset", ".png");
        // A zero-length descriptor over an empty temp file; the callable hands back the very same
        // instance.
        AssetFileDescriptor descriptor = new AssetFileDescriptor(
                ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, 0);
        assertSame(descriptor, new AssetDescriptorCallable(descriptor).call());
    }
}
