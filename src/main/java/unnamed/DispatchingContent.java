package unnamed;

/**
 * Mode 0 renders through SharedHelpers; any other mode renders through ContentComposables.
 */
public final class DispatchingContent implements SuspendFunctionTwo {
    public DispatchingContent(UiModifier owner, SuspendFunctionTwo content, int changed, byte mode) {
        this.mode = mode;
        this.owner = owner;
        this.content = content;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (mode) {
            case 0:

                    final var composer = (ComposerHandle) composerArg;
                    // The changed flags always derive from 1, and changedArg is not read.
                    SharedHelpers.renderContent(this.owner, this.content, composer, BaseSupport.updateChangedFlags(1));
                    return UnitValue.INSTANCE;

            default:

                    final var composer1 = (ComposerHandle) composerArg;
                    ContentComposables.render(this.owner, this.content, composer1, BaseSupport.updateChangedFlags(1));
                    return UnitValue.INSTANCE;
        }
    }

    public final byte mode;
    public final UiModifier owner;
    public final SuspendFunctionTwo content;
}
