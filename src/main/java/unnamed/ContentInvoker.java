/*
 * Composable lambda that stores the arguments for drawContent and calls it with the given composer
 * on every invocation, without a skip check.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ContentInvoker implements Function2<Object, Object, Object> {
    public ContentInvoker(UiModifier owner, ContentState state, ContentHandler handler, ContentScope scope, Palette palette, long seed, float radius, ClipShape clip, int flags) {
        this.owner = owner;
        this.state = state;
        this.handler = handler;
        this.scope = scope;
        this.palette = palette;
        this.seed = seed;
        this.radius = radius;
        this.clip = clip;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        final var composer = (ComposerHandle) composerArg;
        // The flags passed to drawContent are computed from the fixed value 385 through
        // updateChangedFlags, so they are the same on every call.
        final var changed = BaseSupport.updateChangedFlags(385);
        LayoutHelpers.drawContent(this.owner, this.state, this.handler, this.scope, this.palette, this.seed, this.radius, this.clip, composer, changed);
        return Unit.INSTANCE;
    }

    public final UiModifier owner;
    public final ContentState state;
    public final ContentHandler handler;
    public final ContentScope scope;
    public final Palette palette;
    public final long seed;
    public final float radius;
    public final ClipShape clip;
}
