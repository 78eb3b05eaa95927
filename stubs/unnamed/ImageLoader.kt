// Stand-in for the image loader (Coil 3) pieces that the icon import reaches: images, the decode result,
// request and options extras, sizes, scale and precision, and the bitmap helpers.
package unnamed

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import kotlin.coroutines.Continuation

/** Image */
interface Image {
    fun asDrawable(resources: Resources): Drawable
}

/** BitmapImage */
class gh(@JvmField val a: Bitmap) : Image {
    override fun asDrawable(resources: Resources): Drawable = BitmapDrawable(resources, a)
}

/** ExecuteResult: the image, whether it was sampled, its data source and its disk cache key. */
class f80(@JvmField val a: Image, @JvmField val b: Boolean, @JvmField val c: Any?, @JvmField val d: String?)

/** EventListener */
interface g3

enum class cj1 { EXACT, INEXACT, AUTOMATIC }

enum class hv1 { FILL, FIT }

/** Size in px; a dimension of 0 or less is Undefined, and both Undefined is the original size. */
class r32(@JvmField val a: Int, @JvmField val b: Int)

/** Extras.Key with its default. */
class ExtrasKey(@JvmField val default: Any?)

/** The keys of transformations, maxBitmapSize and allowConversionToBitmap. */
object vl0 {
    @JvmField val a = ExtrasKey(emptyList<Any?>())
    @JvmField val b = ExtrasKey(r32(4096, 4096))
    @JvmField val d = ExtrasKey(true)
}

/** The key of bitmapConfig. */
object wl0 {
    @JvmField val b = ExtrasKey(Bitmap.Config.ARGB_8888)
}

/** ImageRequest: its extras. */
class ul0 @JvmOverloads constructor(@JvmField val extras: Map<ExtrasKey, Any?> = emptyMap())

/** Options: context, size, scale, precision and extras. */
class gd1 @JvmOverloads constructor(
    @JvmField val a: Context, @JvmField val b: r32, @JvmField val c: hv1, @JvmField val d: cj1,
    @JvmField val extras: Map<ExtrasKey, Any?> = emptyMap(),
)

/** Extras getters, and Compose's Saver factory. */
object a10 {
    @JvmStatic fun t(request: ul0, key: ExtrasKey): Any? = request.extras.getOrElse(key) { key.default }

    @JvmStatic fun u(options: gd1, key: ExtrasKey): Any? = options.extras.getOrElse(key) { key.default }

    /** Saver(save, restore) */
    @JvmStatic fun C(save: Function2<Any?, Any?, Any?>, restore: Function1<Any?, Any?>): Saver = Saver(save, restore, 0)
}

/** Bitmap helpers: `a` the configs transformations accept; `a(d)` and `b(d)` a drawable's height and width. */
object mm2 {
    @JvmField val a = arrayOf(Bitmap.Config.ARGB_8888, Bitmap.Config.RGBA_F16)

    @JvmStatic fun a(drawable: Drawable): Int = (drawable as? BitmapDrawable)?.bitmap?.height ?: drawable.intrinsicHeight

    @JvmStatic fun b(drawable: Drawable): Int = (drawable as? BitmapDrawable)?.bitmap?.width ?: drawable.intrinsicWidth
}

/** An interceptor: returns a result, or hands on through chain.proceed. */
typealias SessionStep = suspend (SessionRunner) -> Any?

/** ImageRequest. */
open class SessionOwner(@JvmField val data: Any?)

/** The requested Size. */
class SessionRequest(@JvmField val width: Int, @JvmField val height: Int)

/** The cached placeholder of a request. */
class SessionHandle(@JvmField val image: Any?)

/** The loader: its configured interceptors. */
class SessionState(interceptors: List<SessionStep>) {
    @JvmField val config: Lazy<List<SessionStep>> = lazyOf(interceptors)
}

/**
 * EventListener. Its companion's END_OF_CHAIN is the persistent collections' end marker, a name the
 * shrunk build gave both.
 */
open class SharedValue {
    companion object {
        @JvmField val END_OF_CHAIN = Any()
    }
}

/** RealInterceptorChain: the interceptor at [index] gets the chain that goes on with the next one. */
class SessionRunner(
    @JvmField val initialRequest: SessionOwner,
    private val interceptors: Any?,
    private val index: Int,
    @JvmField val request: SessionOwner,
    @JvmField val size: SessionRequest,
    @JvmField val eventListener: SharedValue,
    @JvmField val isPlaceholderCached: Boolean,
) {
    @Suppress("UNCHECKED_CAST")
    suspend fun proceed(request: SessionOwner): Any? {
        val steps = interceptors as List<SessionStep>
        return steps[index](SessionRunner(initialRequest, steps, index + 1, request, size, eventListener, isPlaceholderCached))
    }

    fun run(completion: Continuation<Any?>): Any? = callSuspend(completion) { proceed(request) }
}
