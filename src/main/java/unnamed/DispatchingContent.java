/*
 * Composable lambda whose mode byte picks which renderer receives the stored owner and content.
 * Mode 0 calls SharedHelpers.renderContent, and any other value calls ContentComposables.render.
 * Both pass flags derived from 1.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class DispatchingContent implements Function2<Object, Object, Object> {
    public DispatchingContent(UiModifier owner, Function2<Object, Object, Object> content, int changed, byte mode) {
        this.mode = mode;
        this.owner = owner;
        this.content = content;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (mode) {
            case 0:

                    final var composer = (ComposerHandle) composerArg;
                    SharedHelpers.renderContent(this.owner, this.content, composer, BaseSupport.updateChangedFlags(1));
                    return Unit.INSTANCE;

            default:

                    final var composer1 = (ComposerHandle) composerArg;
                    ContentComposables.render(this.owner, this.content, composer1, BaseSupport.updateChangedFlags(1));
                    return Unit.INSTANCE;
        }
    }

    /**
     * Fixed at construction, so a given instance always dispatches to the same renderer.
     */
    public final byte mode;
    public final UiModifier owner;
    public final Function2<Object, Object, Object> content;
}
