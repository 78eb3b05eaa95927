/*
 * Property reference for a synthetic Java property, created with no receiver and owned by
 * PropertyOwner. Invoking it first runs the reflection support check. asKotlinProperty returns the
 * reference itself.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.CallableReference;

public final class SyntheticPropertyReference extends PropertyReferenceBase implements ReflectProperty, Function1<Object, Object> {
    public final void checkReflectionSupport() {
        // A synthetic Java property is rejected at once. Otherwise the check moves to the runtime
        // implementation, and finding only this object means kotlin-reflect is not on the
        // classpath.
        if (syntheticJavaProperty) {
            throw new UnsupportedOperationException("Kotlin reflection is not yet supported for synthetic Java properties. Please follow/upvote https://youtrack.jetbrains.com/issue/KT-55980");
        } else {
            final ReflectCallable implementation = this.findImplementation();
            if (implementation == this) {
                throw new ReflectionUnavailableError("Kotlin reflection implementation is not found at runtime. Make sure you have kotlin-reflect.jar in the classpath");
            } else {
                ((SyntheticPropertyReference) implementation).checkReflectionSupport();
            }
        }
    }

    public SyntheticPropertyReference(String owner, String signature) {
        super(CallableReference.NO_RECEIVER, PropertyOwner.class, owner, signature, 1);
    }

    @Override
    public final Object invoke(
            Object receiver
    ) {
        this.checkReflectionSupport();
        throw null;
    }

    @Override
    public final ReflectCallable asKotlinProperty() {
        return this;
    }
}
