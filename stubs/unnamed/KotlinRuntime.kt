// Stand-in for Kotlin runtime pieces (kotlin-stdlib internals and kotlin-reflect) that the shrunk
// build merged. Each one delegates to the real stdlib where it is public.
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

object HashUtil {
    @JvmStatic fun combine(value: Float, acc: Int, mult: Int): Int = (acc + value.hashCode()) * mult
}

object ErrorHelper {
    @JvmStatic fun unexpectedType(): Unit = throw ClassCastException()

    @JvmStatic fun indexOutOfBounds(message: String): Unit = throw IndexOutOfBoundsException(message)
}

object Comparisons {
    @Suppress("UNCHECKED_CAST")
    @JvmField val fallbackComparison: Function2<Any?, Any?, Any?> =
        { first, second -> compareValues(first as Comparable<Any>?, second as Comparable<Any>?) }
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

// Coroutine and io internals of kotlin-stdlib (SuspendLambda, Result.Failure, closeFinally).

/** Result.Failure: how a failed resume reaches invokeSuspend. */
class ResultFailure(@JvmField val exception: Throwable) : java.io.Serializable

object Failures {
    @JvmStatic fun throwOnFailure(result: Any?) {
        if (result is ResultFailure) throw result.exception
    }
}

object Results {
    @JvmStatic fun exceptionOrNull(result: Any?): Throwable? = (result as? ResultFailure)?.exception
}

/**
 * SuspendLambda: each resume runs invokeSuspend with the value (a failure as ResultFailure) and
 * resumes the completion with what it returns, unless it suspended again.
 */
abstract class SuspendBlock(@Suppress("UNUSED_PARAMETER") arity: Int, private val completion: Continuation<Any?>?) :
    Continuation<Any?> {
    override val context: kotlin.coroutines.CoroutineContext get() = completion!!.context

    open fun create(completion: Continuation<Any?>, value: Any?): Continuation<Any?> =
        throw UnsupportedOperationException("create(Any?;Continuation) has not been overridden")

    abstract fun invokeSuspend(result: Any?): Any?

    override fun resumeWith(result: Result<Any?>) {
        val outcome = try {
            invokeSuspend(result.exceptionOrNull()?.let(::ResultFailure) ?: result.getOrNull())
        } catch (e: Throwable) {
            completion!!.resumeWith(Result.failure(e))
            return
        }
        if (outcome !== COROUTINE_SUSPENDED) completion!!.resumeWith(Result.success(outcome))
    }
}

object Closeables {
    /** Closes [closeable]; an exception from close is added to [cause] when there is one. */
    @JvmStatic fun closeFinally(closeable: java.io.Closeable?, cause: Throwable?) {
        if (closeable == null) return
        if (cause == null) return closeable.close()
        try {
            closeable.close()
        } catch (e: Throwable) {
            cause.addSuppressed(e)
        }
    }
}

object Errors {
    @JvmStatic fun requireFailed(message: String): Nothing = throw IllegalArgumentException(message)
}

