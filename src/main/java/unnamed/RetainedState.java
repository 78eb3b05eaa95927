/*
 * Mutable holder for an active flag, a timestamp and a payload value, with no logic of its own.
 */
package unnamed;

public final class RetainedState extends BaseSupport {

    public boolean active;

    public long timestamp;

    public PayloadValue payload;
}
