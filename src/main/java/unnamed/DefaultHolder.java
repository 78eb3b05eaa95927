/*
 * Holds two shared static defaults: an empty value instance and a callback holder wrapping Unit.
 */
package unnamed;

import kotlin.Unit;

public abstract class DefaultHolder {

    public static final DefaultValue emptyInstance = new DefaultValue();

    public static final CallbackHolder defaultCallback = new CallbackHolder(Unit.INSTANCE);

}
