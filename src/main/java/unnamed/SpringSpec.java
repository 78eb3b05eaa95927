/*
 * Spring animation parameters with an optional target value. convert turns them into a vectorized
 * spring by mapping the target through the type converter. Equality and hash both cover damping,
 * stiffness and target.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class SpringSpec implements AnimSpec {
    public SpringSpec(
            float dampingRatio,
            float stiffness,
            Object finishedListener
    ) {
        this.dampingRatio = dampingRatio;
        this.stiffness = stiffness;
        this.target = finishedListener;
    }

    public SpringSpec(
            Object finishedListener
    ) {
        // Defaults to a damping ratio of 1 and a stiffness of 1500.
        this(1.0F, 1500.0F, finishedListener);
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof SpringSpec)) {
            return false;
        } else {
            // The floats are compared with ==, so a NaN damping or stiffness never matches.
            return ((SpringSpec) other).dampingRatio == this.dampingRatio
                    && ((SpringSpec) other).stiffness == this.stiffness
                    && Intrinsics.areEqual(((SpringSpec) other).target, this.target);
        }
    }

    @Override
    public final int hashCode() {
        final Object target = this.target;
        int targetHash = (target != null ? target.hashCode() : 0) * 31;
        int combined = HashUtil.combine(this.dampingRatio, targetHash, 31);
        return Float.hashCode(this.stiffness) + combined;
    }

    @Override
    public final VectorizedSpec convert(TypeConverter converter) {
        final Object target = this.target;
        // A null target stays null, and the converter is not called.
        final VectorValue vector = target == null ? null : (VectorValue) converter.convertToVector.invoke(target);
        return new VectorizedSpring(this.dampingRatio, this.stiffness, vector);
    }

    public final float dampingRatio;
    public final float stiffness;
    public final Object target;
}
