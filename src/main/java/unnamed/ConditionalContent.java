/*
 * Composable lambda that holds the arguments for one drawContent call. When invoked with a
 * composer and changed-flags, it draws the content only if the composer says it must execute.
 * Otherwise it skips to the end of the current group, keeping what was composed before.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ConditionalContent implements Function2<Object, Object, Object> {
    public ConditionalContent(UiModifier owner, ContentState state, ContentHandler handler, ContentScope scope, Palette palette, long seed, float radius, ClipShape clip) {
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
        final var changed = ((Number) changedArg).intValue();
        // Bit 0 of changed goes in as the first argument. The second argument is true unless the
        // low two bits equal 2, so changed 2 gives false and changed 3 gives true.
        if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
            LayoutHelpers.drawContent(this.owner, this.state, this.handler, this.scope, this.palette, this.seed, this.radius, this.clip, composer, 384);
        } else {
            composer.skipToGroupEnd();
        }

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
