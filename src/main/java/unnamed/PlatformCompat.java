/*
 * Static wrappers, each around one Android platform call. They cover text cursor movement,
 * force-dark opt-out, render node properties, blend-mode color filters and opening typed image
 * assets.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.RenderNode;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;

import java.io.FileNotFoundException;

public abstract class PlatformCompat {

    /**
     * Returns the next valid cursor position after offset, using option 0 (CURSOR_AFTER). The text
     * from 0 to end is the context, and the run is treated as left-to-right.
     */
    public static int getTextRunCursorLoose(
        TextPaint textPaint,
        CharSequence text,
        int end,
        int offset
    ) {
        return textPaint.getTextRunCursor(text, 0, end, false, offset, 0);
    }

    /**
     * Same call with option 2 (CURSOR_BEFORE), so it returns the nearest valid cursor position
     * before offset.
     */
    public static int getTextRunCursorStrict(
            TextPaint textPaint,
            CharSequence text,
            int end,
            int offset
    ) {
        return textPaint.getTextRunCursor(text, 0, end, false, offset, 2);
    }

    /**
     * Opts this view out of automatic force-dark color inversion.
     */
    public static void disableForceDark(View view) {
        view.setForceDarkAllowed(false);
    }

    public static void applyElevation(RenderNode renderNode, float elevation) {
        renderNode.setElevation(elevation);
    }

    public static void applyScaleY(RenderNode renderNode, float scaleY) {
        renderNode.setScaleY(scaleY);
    }

    public static BlendModeColorFilter createBlendFilter(int srcColor, BlendMode mode) {
        return new BlendModeColorFilter(srcColor, mode);
    }

    public static void noOp() {
    }

    /**
     * Asks the resolver for a descriptor of the content at uri in any image MIME type, passing
     * opts and no cancellation signal. Throws FileNotFoundException when the provider cannot
     * supply it.
     */
    public static AssetFileDescriptor openImageAsset(
            ContentResolver resolver,
            Uri uri,
            Bundle opts
    ) throws FileNotFoundException {
        return resolver.openTypedAssetFile(uri, "image/*", opts, null);
    }
}
