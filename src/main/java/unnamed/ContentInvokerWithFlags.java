/*
 * Composable lambda that captures the arguments of one renderLayout call and replays that call
 * with whatever composer it is invoked with. The captured arguments include the main and fallback
 * content lambdas and the caller's changed flags.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ContentInvokerWithFlags implements Function2<Object, Object, Object> {
    public ContentInvokerWithFlags(UiModifier owner, Function2<Object, Object, Object> main, Function2<Object, Object, Object> fallback, Palette palette, long seed, long start, long end, long mask, ClipShape clip, int changedFlags) {
        this.owner = owner;
        this.main = main;
        this.fallback = fallback;
        this.palette = palette;
        this.seed = seed;
        this.start = start;
        this.end = end;
        this.mask = mask;
        this.clip = clip;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        final var composer = (ComposerHandle) composerArg;
        // Sets bit 0 on the stored flags before updating them, so stored 6 becomes 7. The result
        // comes only from the stored field, not from changedArg.
        final var changed = BaseSupport.updateChangedFlags(this.changedFlags | 1);
        BaseSupport.renderLayout(this.owner, this.main, this.fallback, this.palette, this.seed, this.start, this.end, this.mask, this.clip, composer, changed);
        return Unit.INSTANCE;
    }

    public final UiModifier owner;
    public final Function2<Object, Object, Object> main;
    public final Function2<Object, Object, Object> fallback;
    public final Palette palette;
    public final long seed;
    public final long start;
    public final long end;
    public final long mask;
    public final ClipShape clip;
    /**
     * Flags captured at construction. Every invocation derives the flags passed to renderLayout
     * from them.
     */
    public final int changedFlags;
}
