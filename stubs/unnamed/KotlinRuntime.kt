// Stand-in for Kotlin runtime pieces (kotlin-stdlib internals and kotlin-reflect) that the shrunk
// build merged under short names. Each one delegates to the real stdlib where it is public.
package unnamed

import kotlin.jvm.internal.CallableReference
import kotlin.jvm.internal.Intrinsics

/** Composable and suspend lambdas of arity two: kotlin's Function2. */
interface SuspendFunctionTwo : Function2<Any?, Any?, Any?>

/** Lambdas of arity one: kotlin's Function1. */
interface UnaryFunction : Function1<Any?, Any?>

object LangUtils {
    @JvmStatic fun areEqual(first: Any?, second: Any?): Boolean = Intrinsics.areEqual(first, second)

    @JvmStatic fun compare(first: Int, second: Int): Int = Intrinsics.compare(first, second)
}

object HashUtil {
    @JvmStatic fun combine(value: Float, acc: Int, mult: Int): Int = (acc + value.hashCode()) * mult
}

object StringConcat {
    @JvmStatic fun build(first: String, firstValue: Int, second: String, secondValue: Int): String =
        first + firstValue + second + secondValue
}

object ErrorHelper {
    @JvmStatic fun unexpectedType(): Unit = throw ClassCastException()

    @JvmStatic fun indexOutOfBounds(message: String): Unit = throw IndexOutOfBoundsException(message)
}

object TextUtil {
    @JvmStatic fun isBlank(text: String): Boolean = text.isBlank()
}

object Comparisons {
    @Suppress("UNCHECKED_CAST")
    @JvmField val fallbackComparison: Function2<Any?, Any?, Any?> =
        { first, second -> compareValues(first as Comparable<Any>?, second as Comparable<Any>?) }
}

object ReceiverDefaults {
    @JvmField val NONE: Any = CallableReference.NO_RECEIVER
}

/** kotlin.reflect.KCallable. */
interface ReflectCallable

/** kotlin.reflect.KProperty1. */
interface ReflectProperty : ReflectCallable

class ReflectionUnavailableError(message: String) : KotlinReflectionNotSupportedError(message)

/** Owner class of the synthetic property references. */
class PropertyOwner

/** kotlin.jvm.internal.PropertyReference1: without kotlin-reflect its implementation is itself. */
@Suppress("UNUSED_PARAMETER")
abstract class PropertyReferenceBase(receiver: Any?, owner: Class<*>, name: String, signature: String, flags: Int) :
    ReflectCallable {
    @JvmField var syntheticJavaProperty: Boolean = flags and 2 == 2

    fun findImplementation(): ReflectCallable = asKotlinProperty()

    open fun asKotlinProperty(): ReflectCallable = this
}

/** kotlin.jvm.internal.markers.KMappedMarker. */
interface MappedMarker : kotlin.jvm.internal.markers.KMappedMarker

/** A named type token with a flag byte (the serialization descriptors' primitive names). */
@Suppress("UNUSED_PARAMETER")
open class NamedToken(name: String, flag: Byte)
