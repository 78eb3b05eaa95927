/*
 * Wraps an asset file descriptor in a Callable whose call returns that same stored descriptor
 * every time it runs.
 */
package unnamed;

import android.content.res.AssetFileDescriptor;

import java.util.concurrent.Callable;

public final class AssetDescriptorCallable implements Callable {
    public AssetDescriptorCallable(AssetFileDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    @Override
    public final Object call() {
        return this.descriptor;
    }

    public final AssetFileDescriptor descriptor;
}
