/*
 * Top-level helpers for an Android screen built with Jetpack Compose. They cover float and 4x4
 * matrix geometry, an int max-heap kept in a list, bitmap conversion and icon trimming, and
 * composable functions. Pairs of floats are packed into a Long as raw bits, with the first value
 * in the high 32 bits and the second in the low 32. The composables share one pattern: a value
 * read with ph.K() is compared with Composer.Empty, and on a match or when a change check fires, a
 * new object is built and handed to ph.f0. Change checks pack one 3-bit slot per parameter into
 * Int masks starting at bit 1, and each function that opens a restart group ends by storing a
 * restart block that receives the caller's original change bits; applyTransformations calls
 * drawableToBitmap for images it cannot reuse, and MainScreen forwards into MainScreenContent.
 */
package unnamed

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Spanned
import android.view.Display
import android.view.RoundedCorner

import com.flashsphere.privatednsqs.activity.MainActivity

import java.io.File
import java.util.Arrays

import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow

const val NINE = 9
const val TEN = 10
const val TWELVE = 12

var flag: Boolean = false

/**
 * A null argument gives 0f; otherwise field a of the xq1 is returned as is.
 */
fun alphaOrZero(xq: xq1?): Float = if (xq != null) xq.a else 0f

/**
 * nextSpanTransition returns the limit when no span of the type starts or ends after the start
 * index, so any other result proves at least one such span exists. Starting at -1 lets a span that
 * begins at index 0 count. For an empty text both values are 0 and the result is false.
 */
fun hasSpan(spanned: Spanned, type: Class<*>): Boolean =
    spanned.nextSpanTransition(-1, spanned.length, type) != spanned.length

/**
 * Builds one hash from descriptor.b(), the typeParams contents and two passes over the d() entries
 * returned by descriptor.i, mixed with the multiply-by-31 scheme, so equal inputs in the same
 * order give equal hashes.
 */
fun hashTree(descriptor: u02, typeParams: Array<u02>): Int {
    val i = 31 * descriptor.b().hashCode() + Arrays.hashCode(typeParams)
    var namesHash = 1
    // The counter runs down from d() while the index d() - d runs up, so with d() = 2 entries 0
    // and then 1 are visited. Order matters because each step multiplies by 31. A null b() counts
    // as 0.
    var d = descriptor.d()
    while (d > 0) {
        val name = descriptor.i(descriptor.d() - d).b()
        namesHash = 31 * namesHash + (name?.hashCode() ?: 0)
        d--
    }
    // The second pass repeats the same walk for c() of each entry, with null again counting as 0.
    var kindsHash = 1
    var d1 = descriptor.d()
    while (d1 > 0) {
        val kind = descriptor.i(descriptor.d() - d1).c()
        kindsHash = 31 * kindsHash + (kind?.hashCode() ?: 0)
        d1--
    }
    // The three parts are folded in a fixed order; swapping namesHash and kindsHash would change
    // every result.
    return (i * 31 + namesHash) * 31 + kindsHash
}

// Inverts a 4x4 matrix; returns false (leaving the output untouched) when it is singular
fun invertMatrix(source: FloatArray, target: FloatArray): Boolean {
    // Both arrays need at least 16 entries; if either is shorter, false is returned with nothing
    // written.
    if (source.size >= 16 && target.size >= 16) {
        // Entries are read row by row, so source[4 * r + c] becomes a_rc. All 16 are copied into
        // locals before any write, so passing the same array as source and target works.
        val a00 = source[0]
        val a01 = source[1]
        val a02 = source[2]
        val a03 = source[3]
        val a10 = source[4]
        val a11 = source[5]
        val a12 = source[6]
        val a13 = source[7]
        val a20 = source[8]
        val a21 = source[9]
        val a22 = source[10]
        val a23 = source[11]
        val a30 = source[12]
        val a31 = source[13]
        val a32 = source[14]
        val a33 = source[15]
        // b00 to b05 are the 2x2 determinants of each column pair in rows 0 and 1, and b06 to b11
        // the same for rows 2 and 3. The determinant expands over these complementary pairs.
        val b00 = a00 * a11 - a01 * a10
        val b01 = a00 * a12 - a02 * a10
        val b02 = a00 * a13 - a03 * a10
        val b03 = a01 * a12 - a02 * a11
        val b04 = a01 * a13 - a03 * a11
        val b05 = a02 * a13 - a03 * a12
        val b06 = a20 * a31 - a21 * a30
        val b07 = a20 * a32 - a22 * a30
        val b08 = a20 * a33 - a23 * a30
        val b09 = a21 * a32 - a22 * a31
        val b10 = a21 * a33 - a23 * a31
        val b11 = a22 * a33 - a23 * a32
        val det = b05 * b06 + (b03 * b08 + (b02 * b09 + (b00 * b11 - b01 * b10)) - b04 * b07)
        // Only an exact 0f counts as singular.
        if (det != 0f) {
            val invDet = 1f / det
            // Each output is a cofactor built from the minors, times 1 / det. For the identity
            // matrix b00 and b11 are 1 and every other minor is 0, so det is 1 and target[0]
            // becomes a11 * b11 = 1.
            target[0] = (a13 * b09 + (a11 * b11 - a12 * b10)) * invDet
            target[1] = (a02 * b10 + -a01 * b11 - a03 * b09) * invDet
            target[2] = (a33 * b03 + (a31 * b05 - a32 * b04)) * invDet
            target[3] = (a22 * b04 + -a21 * b05 - a23 * b03) * invDet
            // negA10 and negA30 are each used in two outputs: entries 4 and 12, and entries 6 and
            // 14.
            val negA10 = -a10
            target[4] = (a12 * b08 + negA10 * b11 - a13 * b07) * invDet
            target[5] = (a03 * b07 + (b11 * a00 - a02 * b08)) * invDet
            val negA30 = -a30
            target[6] = (a32 * b02 + negA30 * b05 - a33 * b01) * invDet
            target[7] = (a23 * b01 + (b05 * a20 - a22 * b02)) * invDet
            target[8] = (a13 * b06 + (a10 * b10 - a11 * b08)) * invDet
            target[9] = (b08 * a01 + -a00 * b10 - a03 * b06) * invDet
            target[10] = (a33 * b00 + (a30 * b04 - a31 * b02)) * invDet
            target[11] = (b02 * a21 + -a20 * b04 - a23 * b00) * invDet
            target[12] = (a11 * b07 + negA10 * b09 - a12 * b06) * invDet
            target[13] = (a02 * b06 + (a00 * b09 - a01 * b07)) * invDet
            target[14] = (a31 * b01 + negA30 * b03 - a32 * b00) * invDet
            target[15] = (a22 * b00 + (a20 * b03 - a21 * b01)) * invDet
        }
        // True exactly when the target was written.
        return !(det == 0f)
    }
    return false
}

// Intersects a tiny square around the point with the path and checks whether anything is left
fun isPointInPath(x: Float, y: Float, path: a8): Boolean {
    // The square is 0.01 on each side, centred on (x, y).
    val left = x - 0.005f
    val top = y - 0.005f
    val right = x + 0.005f
    val bottom = y + 0.005f
    val pointPath = c8.a()
    // A NaN coordinate is reported through c8.b with a message before the rectangle is set.
    if (left.isNaN() || top.isNaN() || right.isNaN() || bottom.isNaN()) {
        c8.b("Invalid rectangle, make sure no value is NaN")
    }
    // The RectF in field b is created on first use and then reused; set replaces its bounds each
    // time.
    var rect = pointPath.b
    if (rect == null) {
        rect = RectF()
        pointPath.b = rect
    }
    rect.set(left, top, right, bottom)
    pointPath.a.addRect(pointPath.b!!, Path.Direction.CCW)
    val intersection = c8.a()
    intersection.d(path, pointPath, 1)
    // The result is read into empty before e() is called on the two objects from c8.a(); nothing
    // reads them after that.
    val empty = intersection.a.isEmpty
    intersection.e()
    pointPath.e()
    return !empty
}

fun isInEllipse(x: Float, y: Float, centerX: Float, centerY: Float, radius: Long): Boolean {
    val dx = x - centerX
    val dy = y - centerY
    // radius packs the x radius in its high 32 bits and the y radius in its low 32 bits.
    val radiusX = Float.fromBits((radius shr 32).toInt())
    val radiusY = Float.fromBits((radius and 0xFFFFFFFFL).toInt())
    // Normalised ellipse test, inclusive on the edge. With radii (2, 1) and offsets (1, 0.5) the
    // sum is 0.25 + 0.25 = 0.5, so the point is inside. A zero radius yields Infinity or NaN, and
    // the comparison is then false.
    return dy * dy / (radiusY * radiusY) + dx * dx / (radiusX * radiusX) <= 1f
}

fun applyAlpha(alpha: Float, color: Long): Long {
    // NaN, and any alpha of 1f or more, return color unchanged. Below 1f, the value from
    // wo.c(color) is multiplied by alpha and passed with color to wo.b.
    if (!alpha.isNaN() && !(alpha >= 1f)) {
        return wo.b(wo.c(color) * alpha, color)
    }
    return color
}

/**
 * Starts at field k of the node's f and walks the k links. The first child's i field must share a
 * bit with mask before any walk starts; otherwise null comes back at once.
 */
fun findNodeOfType(node: sz, mask: Int): UiNodeBase? {
    var child: UiNodeBase? = (node as UiNodeBase).f.k

    if (child != null && child.i and mask != 0) {
        while (child != null) {
            // Bit 2 in h ends the search with null before the mask test, so a node with both bit 2
            // and a mask bit is not returned. For mask 4, h values 1 then 4 return the second
            // node; h values 2 then 4 return null.
            if (child.h and 2 != 0) {
                return null
            }
            if (child.h and mask != 0) {
                return child
            }
            child = child.k
        }
    }
    return null
}

/**
 * d suspends until scrolling finishes. The consumed amount accumulated in the FloatRef is read after that.
 */
suspend fun scrollBy(scrollableState: qw1, value: Float): Float {
    // FloatRef starts at 0f, so 0f comes back when the block given to d never writes consumed.
    val consumed = Ref.FloatRef()
    scrollableState.d(e81.Default, xv1(consumed, value, null))
    return consumed.element
}

// Removes the largest value (and all its duplicates) from the heap stored in the list
fun removeMax(heap: y61): Int {
    // The root value is captured once. The loop then pops while the root still equals it, so every
    // copy of the maximum is removed.
    val max = heap.c(0)
    while (heap.b != 0 && heap.c(0) == max) {
        var size = heap.b
        if (size == 0) {
            dn1.g("IntList is empty.")
            return 0
        }
        // The last element, elements[heap.b - 1], is written to index 0, and heap.d is called with
        // heap.b - 1 before sifting down.
        val elements = heap.a
        size--
        heap.e(0, elements[size])
        heap.d(heap.b - 1)
        val newSize = heap.b
        // Only indices below newSize / 2 have a left child, since the children of index i sit at
        // 2i + 1 and 2i + 2.
        val half = newSize ushr 1
        var index = 0
        while (index < half) {
            val current = heap.c(index)
            val right = (index + 1) * 2
            val left = right - 1
            val leftValue = heap.c(left)
            if (right < newSize) {
                val rightValue = heap.c(right)
                // On a tie the left child is taken, because rightValue must be strictly larger.
                // When the larger child does not beat current, the heap order holds and sifting
                // stops.
                if (rightValue > leftValue) {
                    if (rightValue > current) {
                        heap.e(index, rightValue)
                        heap.e(right, current)
                        index = right
                        continue
                    }
                    break
                }
            }
            if (leftValue <= current) {
                break
            }
            heap.e(index, leftValue)
            heap.e(left, current)
            index = left
        }
    }
    // Example: [5, 5, 3] becomes [5, 3] after one pop and one sift step, then [3] after the second
    // pop; 5 is returned.
    return max
}

/**
 * Wraps the r21 values for indices 0 until d() in b() + "(" and ")", separated by ", ". With d() =
 * 0 only the b() text followed by "()" remains.
 */
fun descriptorToString(descriptor: u02): String =
    (0 until descriptor.d()).joinToString(", ", descriptor.b() + "(", ")") { r21(descriptor, 4.toByte())(it) as CharSequence }

// Trims transparent borders of the bitmap and centers the content inside a 96x96 icon
suspend fun applyTransformations(result: f80, options: ul0, request: gd1, extra: g3): f80 {
    // An empty list returns result unchanged without touching the image.
    val transformations = a10.t(options, vl0.a) as List<*>
    if (transformations.isEmpty()) {
        return result
    }
    val image = result.a
    val isBitmap = image is gh
    // A non-gh image is processed only when the Boolean option vl0.d is true.
    if (!isBitmap && !(a10.t(options, vl0.d) as Boolean)) {
        return result
    }
    // The existing bitmap is reused only when mm2.a contains its config. A null config counts as
    // ARGB_8888.
    var bitmap = if (image is gh && mm2.a.contains(image.a.config ?: Bitmap.Config.ARGB_8888)) {
        image.a
    } else {
        // Other images are rendered through drawableToBitmap with the request's resources, size
        // and scale. cj1.INEXACT there lets an original bitmap come back unchanged.
        drawableToBitmap(
            tz.h(image, request.a.resources),
            a10.u(request, wl0.b) as Bitmap.Config?,
            request.b,
            request.c,
            a10.u(request, vl0.b) as r32,
            request.d == cj1.INEXACT,
        )
    }
    // The list entries themselves are not read. Each pass applies the same trim-and-center to the
    // bitmap from the previous pass, so from the second pass on the input is the 96x96 icon.
    repeat(transformations.size) {
        val width = bitmap.width
        val height = bitmap.height
        TransformationLog.log(width, height)
        // Reads every pixel at once into width * height ints.
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        // Bounds start inverted (left = width, right = -1, and likewise vertically), so the first
        // pixel with nonzero alpha sets all four. If no such pixel is found, right stays below
        // left.
        var top = height
        var bottom = -1
        var right = -1
        var left = width
        for (row in 0 until height) {
            val rowStart = row * width
            for (column in 0 until width) {
                if (Color.alpha(pixels[rowStart + column]) != 0) {
                    left = Math.min(left, column)
                    top = Math.min(top, row)
                    right = Math.max(right, column)
                    bottom = Math.max(bottom, row)
                }
            }
        }
        val bounds = if (right >= left && bottom >= top) {
            // Rect right and bottom are exclusive, hence + 1: a single visible pixel at (3, 5)
            // gives Rect(3, 5, 4, 6), one pixel wide and tall.
            Rect(left, top, right + 1, bottom + 1)
        } else {
            null
        }
        if (bounds == null) {
            // A fully transparent bitmap is kept as is for this pass.
            TransformationLog.log()
        } else {
            val contentWidth = bounds.width()
            val contentHeight = bounds.height()
            TransformationLog.log(contentWidth, contentHeight)
            // The longer side is scaled to 80, leaving 8 pixels on each side of a 96 square.
            // Content of 40x20 gives scale 2, size 80x40, offsets (8, 28) and destination (8, 28,
            // 88, 68). Small content is enlarged.
            val scale = 80f / Math.max(contentWidth, contentHeight)
            val scaledWidth = contentWidth * scale
            val scaledHeight = contentHeight * scale
            TransformationLog.log(scaledWidth, scaledHeight)
            val icon = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888)
            val offsetX = (96f - scaledWidth) / 2f
            val offsetY = (96f - scaledHeight) / 2f
            val destination = RectF(offsetX, offsetY, scaledWidth + offsetX, scaledHeight + offsetY)
            val paint = Paint()
            // Filtering smooths the scaled result.
            paint.isFilterBitmap = true
            Canvas(icon).drawBitmap(bitmap, bounds, destination, paint)
            bitmap = icon
        }
        // Throws CancellationException between passes if the coroutine was cancelled.
        coroutineContext.ensureActive()
    }
    // Only the image changes; b, c and d of the result are carried over.
    return f80(gh(bitmap), result.b, result.c, result.d)
}

fun rememberTransition(transitionState: MutableTransitionState, label: String, ph: Composer, changed: Int): pi2 {
    // ph.f is consulted only when the transitionState bits in 0xe are 0 or include 8, since 8 xor
    // 6 = 14 > 4. A value of 4 under mask 6 forces a rebuild without asking, while 2 and 6 skip
    // both.
    val stateChanged = ((changed and 0xe) xor 6) > 4 && ph.f(transitionState) || (changed and 6) == 4
    var remembered = ph.K()
    val empty = Composer.Empty
    if (stateChanged || remembered == empty) {
        // The pi2 is created between m10.E and m10.P; the finally block runs m10.P even if the
        // constructor throws.
        val snapshot = m10.v()
        val observer = snapshot?.e()
        val previous = m10.E(snapshot)
        val created = try {
            pi2(transitionState)
        } finally {
            m10.P(snapshot, previous, observer)
        }
        ph.f0(created)
        remembered = created
    }
    val transition = remembered as pi2
    // transition.a receives the current value of transitionState.c on every composition, inside
    // its own replace group.
    ph.startReplaceGroup(-1356407283)
    transition.a(transitionState.c.value, ph, 0)
    ph.endReplaceGroup(false)
    val transitionChanged = ph.f(transition)
    var disposer = ph.K()
    // The disposer is rebuilt whenever the transition object changes, so DisposableEffect is bound to the
    // current transition.
    if (transitionChanged || disposer == empty) {
        disposer = qi2(transition, 1.toByte())
        ph.f0(disposer)
    }
    DisposableEffect(transition, disposer as Function1<Any?, Any?>, ph)
    return transition
}

fun updateTransition(targetState: Enum<*>, ph: Composer, changed: Int, defaults: Int): pi2 {
    var remembered = ph.K()
    val empty = Composer.Empty
    // The pi2 and its MutableTransitionState are created on the first composition only; later
    // target values reach it solely through transition.a.
    if (remembered == empty) {
        remembered = pi2(MutableTransitionState(targetState))
        ph.f0(remembered)
    }
    val transition = remembered as pi2
    // Forwards the caller's targetState bits from 0xe with 0x30 added.
    transition.a(targetState, ph, (changed and 0xe) or ((changed and 8) or 0x30))
    var disposer = ph.K()
    // The disposer is made once, matching a transition that is never replaced.
    if (disposer == empty) {
        disposer = qi2(transition, 0.toByte())
        ph.f0(disposer)
    }
    DisposableEffect(transition, disposer as Function1<Any?, Any?>, ph)
    return transition
}

/**
 * The raw bits of value go to the high 32 bits, and the flags go to bits 0 and 1. For 1f with
 * first true and second false, the result is 0x3F80000000000001. A negative value's sign extension
 * from toLong is shifted out by shl 32.
 */
fun packFloatWithFlags(value: Float, first: Boolean, second: Boolean): Long =
    (((if (first) 1L else 0L) or (if (second) 2L else 0L)) and 0xFFFFFFFFL) or
        (value.toRawBits().toLong() shl 32)

fun SectionHeader(title: String, ph: Composer, changed: Int) {
    ph.startRestartGroup(-1774710827)
    // The title slot is 4 when ph.f reports a change and 2 otherwise, ORed into the caller's bits.
    val dirty = changed or (if (ph.f(title)) 4 else 2)
    // The body is skipped only when bits 0 and 1 together equal 2, meaning title reported
    // unchanged and bit 0 clear.
    if (ph.shouldExecute(dirty and 1, (dirty and 3) != 2)) {
        val locale = ph.consume(us.p) as TextLocale
        val modifier = UiModifier.f
        val padded = rx.L(modifier, 16f, 8f, 16f, 4f)
        // Uppercasing uses the locale from the consumed TextLocale, so the same title can render
        // differently per locale.
        val upperTitle = title.uppercase(locale.a)
        val style = jj2.a.k
        hf2.b(upperTitle, padded, 0L, 0L, yf0.l, null, 0L, 0L, 0, false, 0, 0, style, ph, 1572864, 131004)
        d32.j(rx.K(modifier, 4f, 0f, 2), 0f, wo.b(0.5f, (ph.consume(dp.a) as bp).A), ph, 6)
    } else {
        ph.skipToGroupEnd()
    }
    val scope = ph.endRestartGroup()
    if (scope != null) {
        // The restart block gets the caller's changed, not dirty, so the next run recomputes the
        // title check.
        scope.block = SectionHeaderRestart(title, changed)
    }
}

fun MainScreen(
    viewModel: MainViewModel,
    firstCallback: Function0<Any?>,
    secondCallback: Function0<Any?>,
    thirdCallback: Function0<Any?>,
    activity: MainActivity,
    ph: Composer,
    changed: Int,
) {
    ph.startRestartGroup(-1040035105)
    // Each parameter has a 3-bit slot from bit 1: viewModel 4/2, firstCallback 32/16,
    // secondCallback 256/128, thirdCallback 2048/1024 and activity 16384/8192, with the higher
    // value meaning changed.
    val dirty = changed or (if (ph.h(viewModel)) 4 else 2) or (if (ph.h(firstCallback)) 32 else 16) or
        (if (ph.h(secondCallback)) 256 else 128) or (if (ph.h(thirdCallback)) 2048 else 1024) or
        (if (ph.f(activity)) 16384 else 8192)
    // 0x2493 keeps bit 0 and the low bit of each of the five 3-bit slots. 9362 (0x2492) means all
    // five arguments reported unchanged, and only then may ph.shouldExecute skip the body.
    if (ph.shouldExecute(dirty and 1, (dirty and 0x2493) != 9362)) {
        val state = viewModel.helpDialogShown
        // Only the viewModel slot is kept; 4 there means the caller already reported a change.
        val viewModelDirty = dirty and 0xe
        // Every ViewModel method reference is remembered and only recreated when the ViewModel changes
        var viewModelChanged = viewModelDirty == 4 || ph.h(viewModel)
        var openHelpDialog = ph.K()
        val empty = Composer.Empty
        if (viewModelChanged || openHelpDialog == empty) {
            // The leading 1 matches the single parameter in the signature string. In the same way,
            // addDnsProvider and updateDnsProvider get 3 and 4, and reorderDnsProviders gets 0.
            openHelpDialog = ViewModelReference1(1, viewModel, MainViewModel::class.java, "openHelpDialog", "openHelpDialog(Z)V", 0, 2.toByte())
            ph.f0(openHelpDialog)
        }
        val events = viewModel.events
        val dnsOffToggle = viewModel.dnsOffToggle
        // The check is recomputed before each slot, so every reference runs its own
        // ph.h(viewModel) call.
        viewModelChanged = viewModelDirty == 4 || ph.h(viewModel)
        var updateDnsOffToggle = ph.K()
        if (viewModelChanged || updateDnsOffToggle == empty) {
            updateDnsOffToggle = ViewModelReference1(1, viewModel, MainViewModel::class.java, "updateDnsOffToggle", "updateDnsOffToggle(Z)V", 0, 9.toByte())
            ph.f0(updateDnsOffToggle)
        }
        val dnsAutoToggle = viewModel.dnsAutoToggle
        viewModelChanged = viewModelDirty == 4 || ph.h(viewModel)
        var updateDnsAutoToggle = ph.K()
        if (viewModelChanged || updateDnsAutoToggle == empty) {
            updateDnsAutoToggle = ViewModelReference1(1, viewModel, MainViewModel::class.java, "updateDnsAutoToggle", "updateDnsAutoToggle(Z)V", 0, 11.toByte())
            ph.f0(updateDnsAutoToggle)
        }
        val dnsProviders = viewModel.dnsProviders
        viewModelChanged = viewModelDirty == 4 || ph.h(viewModel)
        var getSuggestions = ph.K()
        if (viewModelChanged || getSuggestions == empty) {
            getSuggestions = ViewModelReference1(1, viewModel, MainViewModel::class.java, "getSuggestions",
                "getSuggestions(Ljava/lang/String;)Ljava/util/Set;", 0, 12.toByte())
            ph.f0(getSuggestions)
        }
        viewModelChanged = viewModelDirty == 4 || ph.h(viewModel)
        var validateDnsProvider = ph.K()
        if (viewModelChanged || validateDnsProvider == empty) {
            validateDnsProvider = ViewModelReference1(1, viewModel, MainViewModel::class.java, "validateDnsProvider",
                "validateDnsProvider(Ljava/lang/String;)Z", 0, 13.toByte())
            ph.f0(validateDnsProvider)
        }
        viewModelChanged = viewModelDirty == 4 || ph.h(viewModel)
        var addDnsProvider = ph.K()
        if (viewModelChanged || addDnsProvider == empty) {
            addDnsProvider = ViewModelReference3(3, viewModel, MainViewModel::class.java, "addDnsProvider",
                "addDnsProvider(Ljava/lang/String;Ljava/lang/String;Ljava/io/File;)V", 0)
            ph.f0(addDnsProvider)
        }
        viewModelChanged = viewModelDirty == 4 || ph.h(viewModel)
        var updateDnsProvider = ph.K()
        if (viewModelChanged || updateDnsProvider == empty) {
            updateDnsProvider = ViewModelReference4(4, viewModel, MainViewModel::class.java, "updateDnsProvider",
                "updateDnsProvider(ILjava/lang/String;Ljava/lang/String;Ljava/io/File;)V", 0)
            ph.f0(updateDnsProvider)
        }
        viewModelChanged = viewModelDirty == 4 || ph.h(viewModel)
        var toggleDnsProvider = ph.K()
        if (viewModelChanged || toggleDnsProvider == empty) {
            toggleDnsProvider = ViewModelReference2(2, viewModel, MainViewModel::class.java, "toggleDnsProvider", "toggleDnsProvider(IZ)V", 0, 4.toByte())
            ph.f0(toggleDnsProvider)
        }
        viewModelChanged = viewModelDirty == 4 || ph.h(viewModel)
        var deleteDnsProvider = ph.K()
        if (viewModelChanged || deleteDnsProvider == empty) {
            deleteDnsProvider = ViewModelReference1(1, viewModel, MainViewModel::class.java, "deleteDnsProvider", "deleteDnsProvider(I)V", 0, 14.toByte())
            ph.f0(deleteDnsProvider)
        }
        viewModelChanged = viewModelDirty == 4 || ph.h(viewModel)
        var restoreDnsProvider = ph.K()
        if (viewModelChanged || restoreDnsProvider == empty) {
            restoreDnsProvider = ViewModelReference2(2, viewModel, MainViewModel::class.java, "restoreDnsProvider",
                "restoreDnsProvider(ILcom/flashsphere/privatednsqs/datastore/DnsProvider;)V", 0, 1.toByte())
            ph.f0(restoreDnsProvider)
        }
        viewModelChanged = viewModelDirty == 4 || ph.h(viewModel)
        var reorderDnsProvider = ph.K()
        if (viewModelChanged || reorderDnsProvider == empty) {
            reorderDnsProvider = ViewModelReference2(2, viewModel, MainViewModel::class.java, "reorderDnsProvider", "reorderDnsProvider(II)V", 0, 2.toByte())
            ph.f0(reorderDnsProvider)
        }
        viewModelChanged = viewModelDirty == 4 || ph.h(viewModel)
        var reorderDnsProviders = ph.K()
        if (viewModelChanged || reorderDnsProviders == empty) {
            reorderDnsProviders = ViewModelReference0(0, viewModel, MainViewModel::class.java, "reorderDnsProviders", "reorderDnsProviders()V", 0, 7.toByte())
            ph.f0(reorderDnsProviders)
        }
        val requireUnlock = viewModel.requireUnlock
        viewModelChanged = viewModelDirty == 4 || ph.h(viewModel)
        var updateRequireUnlock = ph.K()
        if (viewModelChanged || updateRequireUnlock == empty) {
            updateRequireUnlock = ViewModelReference1(1, viewModel, MainViewModel::class.java, "updateRequireUnlock", "updateRequireUnlock(Z)V", 0, 3.toByte())
            ph.f0(updateRequireUnlock)
        }
        val showInTileTitle = viewModel.showInTileTitle
        viewModelChanged = viewModelDirty == 4 || ph.h(viewModel)
        var updateShowInTileTitle = ph.K()
        if (viewModelChanged || updateShowInTileTitle == empty) {
            updateShowInTileTitle = ViewModelReference1(1, viewModel, MainViewModel::class.java, "updateShowInTileTitle", "updateShowInTileTitle(Z)V", 0, 4.toByte())
            ph.f0(updateShowInTileTitle)
        }
        val dnsAutoAsInactiveTile = viewModel.dnsAutoAsInactiveTile
        viewModelChanged = viewModelDirty == 4 || ph.h(viewModel)
        var updateDnsAutoAsInactiveTile = ph.K()
        if (viewModelChanged || updateDnsAutoAsInactiveTile == empty) {
            updateDnsAutoAsInactiveTile = ViewModelReference1(1, viewModel, MainViewModel::class.java, "updateDnsAutoAsInactiveTile",
                "updateDnsAutoAsInactiveTile(Z)V", 0, 5.toByte())
            ph.f0(updateDnsAutoAsInactiveTile)
        }
        viewModelChanged = viewModelDirty == 4 || ph.h(viewModel)
        var backup = ph.K()
        if (viewModelChanged || backup == empty) {
            backup = ViewModelReference1(1, viewModel, MainViewModel::class.java, "backup", "backup(Landroid/net/Uri;)V", 0, 6.toByte())
            ph.f0(backup)
        }
        viewModelChanged = viewModelDirty == 4 || ph.h(viewModel)
        var restore = ph.K()
        if (viewModelChanged || restore == empty) {
            restore = ViewModelReference1(1, viewModel, MainViewModel::class.java, "restore", "restore(Landroid/net/Uri;)V", 0, 7.toByte())
            ph.f0(restore)
        }
        viewModelChanged = viewModelDirty == 4 || ph.h(viewModel)
        var processSelectedIcon = ph.K()
        if (viewModelChanged || processSelectedIcon == empty) {
            // The count is 2 because the suspend method's signature carries a Continuation after
            // the Uri.
            processSelectedIcon = ViewModelReference2(2, viewModel, MainViewModel::class.java, "processSelectedIcon",
                "processSelectedIcon(Landroid/net/Uri;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0,
                3.toByte())
            ph.f0(processSelectedIcon)
        }
        viewModelChanged = viewModelDirty == 4 || ph.h(viewModel)
        var deleteFile = ph.K()
        if (viewModelChanged || deleteFile == empty) {
            deleteFile = ViewModelReference1(1, viewModel, MainViewModel::class.java, "deleteFile", "deleteFile(Ljava/lang/String;)V", 0, 8.toByte())
            ph.f0(deleteFile)
        }
        viewModelChanged = viewModelDirty == 4 || ph.h(viewModel)
        var showSnackbarMessage = ph.K()
        if (viewModelChanged || showSnackbarMessage == empty) {
            showSnackbarMessage = ViewModelReference1(1, viewModel, MainViewModel::class.java, "showSnackbarMessage",
                "showSnackbarMessage(Lcom/flashsphere/privatednsqs/ui/SnackbarMessage;)V", 0, 10.toByte())
            ph.f0(showSnackbarMessage)
        }
        // Three groups of change bits go on: 0 for the first group, the three callback slots
        // shifted left by 6 into 0x7fc00, and the activity slot shifted right by 12 into 0xe. A
        // changed firstCallback (32) becomes 2048, the value MainScreenContent's third group uses
        // for firstCallback. A changed activity (16384) becomes 4 in its fourth group.
        MainScreenContent(
            state, openHelpDialog as Function1<Any?, Any?>, events, dnsOffToggle, updateDnsOffToggle as Function1<Any?, Any?>, dnsAutoToggle,
            updateDnsAutoToggle as Function1<Any?, Any?>, dnsProviders, getSuggestions as Function1<Any?, Any?>, validateDnsProvider as Function1<Any?, Any?>,
            addDnsProvider as Function3<Any?, Any?, Any?, Any?>, updateDnsProvider as Function4<Any?, Any?, Any?, Any?, Any?>, toggleDnsProvider as Function2<Any?, Any?, Any?>, deleteDnsProvider as Function1<Any?, Any?>,
            restoreDnsProvider as Function2<Any?, Any?, Any?>, reorderDnsProvider as Function2<Any?, Any?, Any?>, reorderDnsProviders as Function0<Any?>, requireUnlock,
            updateRequireUnlock as Function1<Any?, Any?>, showInTileTitle, updateShowInTileTitle as Function1<Any?, Any?>, dnsAutoAsInactiveTile,
            updateDnsAutoAsInactiveTile as Function1<Any?, Any?>, firstCallback, secondCallback, thirdCallback, backup as Function1<Any?, Any?>,
            restore as Function1<Any?, Any?>, processSelectedIcon as Function2<Any?, Any?, Any?>, deleteFile as Function1<Any?, Any?>, activity, showSnackbarMessage as Function1<Any?, Any?>,
            ph, 0, (dirty shl 6) and 0x7fc00, (dirty shr 12) and 0xe,
        )
    } else {
        ph.skipToGroupEnd()
    }
    val scope = ph.endRestartGroup()
    if (scope != null) {
        // Raw changed is stored so the restart recomputes every argument check.
        scope.block = MainScreenRestart(viewModel, firstCallback, secondCallback, thirdCallback, activity, changed)
    }
}

fun MainScreenContent(
    state: State,
    onOpenHelpDialog: Function1<Any?, Any?>,
    events: Flow<Any?>,
    dnsOffToggle: State,
    onDnsOffToggleChange: Function1<Any?, Any?>,
    dnsAutoToggle: State,
    onDnsAutoToggleChange: Function1<Any?, Any?>,
    dnsProviders: SnapshotStateList,
    getSuggestions: Function1<Any?, Any?>,
    validateDnsProvider: Function1<Any?, Any?>,
    addDnsProvider: Function3<Any?, Any?, Any?, Any?>,
    updateDnsProvider: Function4<Any?, Any?, Any?, Any?, Any?>,
    toggleDnsProvider: Function2<Any?, Any?, Any?>,
    deleteDnsProvider: Function1<Any?, Any?>,
    restoreDnsProvider: Function2<Any?, Any?, Any?>,
    reorderDnsProvider: Function2<Any?, Any?, Any?>,
    reorderDnsProviders: Function0<Any?>,
    requireUnlock: State,
    onRequireUnlockChange: Function1<Any?, Any?>,
    showInTileTitle: State,
    onShowInTileTitleChange: Function1<Any?, Any?>,
    dnsAutoAsInactiveTile: State,
    onDnsAutoAsInactiveTileChange: Function1<Any?, Any?>,
    firstCallback: Function0<Any?>,
    secondCallback: Function0<Any?>,
    thirdCallback: Function0<Any?>,
    backup: Function1<Any?, Any?>,
    restore: Function1<Any?, Any?>,
    processSelectedIcon: Function2<Any?, Any?, Any?>,
    deleteFile: Function1<Any?, Any?>,
    activity: MainActivity,
    showSnackbarMessage: Function1<Any?, Any?>,
    ph: Composer,
    changed: Int,
    changed1: Int,
    changed2: Int,
) {
    ph.startRestartGroup(-1964148244)
    // Ten parameters fit in each Int, in slots starting at bit 1 and every 3 bits up to bit 30.
    // The first group also ORs in changed.
    val dirty = changed or (if (ph.f(state)) 4 else 2) or
        (if (ph.h(onOpenHelpDialog)) 32 else 16) or
        (if (ph.f(events)) 256 else 128) or
        (if (ph.f(dnsOffToggle)) 2048 else 1024) or
        (if (ph.h(onDnsOffToggleChange)) 16384 else 8192) or
        (if (ph.f(dnsAutoToggle)) 131072 else 65536) or
        (if (ph.h(onDnsAutoToggleChange)) 1048576 else 524288) or
        (if (ph.f(dnsProviders)) 8388608 else 4194304) or
        (if (ph.h(getSuggestions)) 67108864 else 33554432) or
        (if (ph.h(validateDnsProvider)) 536870912 else 268435456)
    // The second group starts from zero, so all ten of its parameters are checked with the
    // composer.
    val dirty1 = (if (ph.h(addDnsProvider)) 4 else 2) or
        (if (ph.h(updateDnsProvider)) 32 else 16) or
        (if (ph.h(toggleDnsProvider)) 256 else 128) or
        (if (ph.h(deleteDnsProvider)) 2048 else 1024) or
        (if (ph.h(restoreDnsProvider)) 16384 else 8192) or
        (if (ph.h(reorderDnsProvider)) 131072 else 65536) or
        (if (ph.h(reorderDnsProviders)) 1048576 else 524288) or
        (if (ph.f(requireUnlock)) 8388608 else 4194304) or
        (if (ph.h(onRequireUnlockChange)) 67108864 else 33554432) or
        (if (ph.f(showInTileTitle)) 536870912 else 268435456)
    // From the third group on, a slot is checked only when the caller left it at 0; bits forwarded
    // from MainScreen are used directly.
    var dirty2 = if ((changed1 and 6) == 0) {
        changed1 or (if (ph.h(onShowInTileTitleChange)) 4 else 2)
    } else {
        changed1
    }
    if ((changed1 and 0x30) == 0) {
        // A set 0x40 bit selects ph.h instead of ph.f for this parameter. The same rule applies
        // with 0x8000000 for processSelectedIcon and with 8 for activity.
        dirty2 = dirty2 or (if (if ((changed1 and 0x40) == 0) ph.f(dnsAutoAsInactiveTile) else ph.h(dnsAutoAsInactiveTile)) 32 else 16)
    }
    if ((changed1 and 0x180) == 0) {
        dirty2 = dirty2 or (if (ph.h(onDnsAutoAsInactiveTileChange)) 256 else 128)
    }
    if ((changed1 and 0xc00) == 0) {
        dirty2 = dirty2 or (if (ph.h(firstCallback)) 2048 else 1024)
    }
    if ((changed1 and 0x6000) == 0) {
        dirty2 = dirty2 or (if (ph.h(secondCallback)) 16384 else 8192)
    }
    if ((changed1 and 0x30000) == 0) {
        dirty2 = dirty2 or (if (ph.h(thirdCallback)) 131072 else 65536)
    }
    if ((changed1 and 0x180000) == 0) {
        dirty2 = dirty2 or (if (ph.h(backup)) 1048576 else 524288)
    }
    if ((changed1 and 0xc00000) == 0) {
        dirty2 = dirty2 or (if (ph.h(restore)) 8388608 else 4194304)
    }
    if ((changed1 and 0x6000000) == 0) {
        dirty2 = dirty2 or (if (if ((changed1 and 0x8000000) == 0) ph.f(processSelectedIcon) else ph.h(processSelectedIcon)) 67108864 else 33554432)
    }
    if ((changed1 and 0x30000000) == 0) {
        dirty2 = dirty2 or (if (ph.h(deleteFile)) 536870912 else 268435456)
    }
    var dirty3 = if ((changed2 and 6) == 0) {
        changed2 or (if (if ((changed2 and 8) == 0) ph.f(activity) else ph.h(activity)) 4 else 2)
    } else {
        changed2
    }
    if ((changed2 and 0x30) == 0) {
        dirty3 = dirty3 or (if (ph.h(showSnackbarMessage)) 32 else 16)
    }
    // 0x12492493 keeps bit 0 and the low bit of each slot, and 306783378 (0x12492492) means all
    // ten parameters are unchanged. The fourth group has only activity and showSnackbarMessage, so
    // its mask is 0x13 and 18 is its all-unchanged value.
    if (ph.shouldExecute(
            dirty and 1,
            (dirty and 0x12492493) != 306783378 || (dirty1 and 0x12492493) != 306783378 ||
                (dirty2 and 0x12492493) != 306783378 || (dirty3 and 0x13) != 18,
        )
    ) {
        // Kept across compositions with no key, so the same host state lasts as long as this call
        // site.
        var rememberedHostState = ph.K()
        val empty = Composer.Empty
        if (rememberedHostState == empty) {
            rememberedHostState = SnackbarHostState()
            ph.f0(rememberedHostState)
        }
        val hostState = rememberedHostState as SnackbarHostState
        val resources = ph.consume(LocalResources) as Resources
        // Both rememberSaveable calls get empty input arrays, so no input change resets them;
        // their initializers run only when there is nothing saved to restore.
        val savedInputs = arrayOf<Any?>()
        var savedInit = ph.K()
        if (savedInit == empty) {
            savedInit = SaveableInitializer(9.toByte())
            ph.f0(savedInit)
        }
        val savedState = rememberSaveable(savedInputs, savedInit as Function0<Any?>, ph, 48) as MutableState
        val restoredInputs = arrayOf<Any?>()
        // The saver pair comes from a10.C with two lambdas, and r and r21 wrap it as the save and
        // restore functions of the Saver used for restoredState.
        val saver = a10.C(ProviderFormSave(1.toByte()), ProviderFormRestore(14.toByte()))
        var restoredInit = ph.K()
        if (restoredInit == empty) {
            restoredInit = SaveableInitializer(10.toByte())
            ph.f0(restoredInit)
        }
        val restoredInitializer = restoredInit as Function0<Any?>
        val copiedInputs = Arrays.copyOf(restoredInputs, 0)
        val saveFunction = r(saver, 21.toByte())
        val restoreFunction = r21(saver, 7.toByte())
        val restoredState = rememberSaveable(copiedInputs, Saver(saveFunction, restoreFunction, 5.toByte()), restoredInitializer, ph, 3456) as MutableState
        // These are exactly the inputs captured by MainScreenEvents besides hostState: events (256 in 0x380),
        // onOpenHelpDialog (32 in 0x70), restoreDnsProvider (16384 in dirty1) and deleteFile
        // (536870912 in dirty2), plus resources. hostState is remembered once and never changes.
        // Update this list whenever MainScreenEvents's arguments change.
        val restartEffect = ((dirty and 0x380) == 256) or ph.h(resources) or ((dirty and 0x70) == 32) or
            ((dirty1 and 0xe000) == 16384) or ((dirty2 and 0x70000000) == 536870912)
        var effect = ph.K()
        if (restartEffect || effect == empty) {
            effect = MainScreenEvents(events, hostState, resources, onOpenHelpDialog, restoreDnsProvider, deleteFile, null)
            ph.f0(effect)
        }
        LaunchedEffect(effect as Function2<Any?, Any?, Any?>, ph, Unit)
        // Two inset values from hj2.e(ph), g and b, each go through sy0 with a flag constant and
        // are then combined in hl2 for the page.
        val firstInsets = hj2.e(ph).g
        val firstPadding = sy0(firstInsets, 0xf or 0x20)
        val secondInsets = hj2.e(ph).b
        val secondPadding = sy0(secondInsets, 15)
        val insets = hl2(firstPadding, secondPadding)
        // MainScreenPage captures every state and callback. It is wrapped by as2.x with a fixed
        // key and passed as the theme content.
        AppTheme(
            false, false,
            as2.x(
                1764408611,
                MainScreenPage(
                    insets, firstCallback, onOpenHelpDialog, thirdCallback, backup, restore, activity,
                    showSnackbarMessage, hostState, reorderDnsProvider, dnsOffToggle, onDnsOffToggleChange,
                    dnsAutoToggle, onDnsAutoToggleChange, dnsProviders, toggleDnsProvider, restoredState,
                    reorderDnsProviders, deleteDnsProvider, savedState, requireUnlock, onRequireUnlockChange,
                    showInTileTitle, onShowInTileTitleChange, dnsAutoAsInactiveTile, onDnsAutoAsInactiveTileChange,
                    getSuggestions, validateDnsProvider, processSelectedIcon, addDnsProvider, updateDnsProvider,
                    state, secondCallback,
                ),
                ph,
            ),
            ph, 384,
        )
        tz.b(0, ph)
    } else {
        ph.skipToGroupEnd()
    }
    val scope = ph.endRestartGroup()
    if (scope != null) {
        // Raw changed, changed1 and changed2 go to the restart block so the next run repeats all
        // checks.
        scope.block = MainScreenContentRestart(
            state, onOpenHelpDialog, events, dnsOffToggle, onDnsOffToggleChange, dnsAutoToggle,
            onDnsAutoToggleChange, dnsProviders, getSuggestions, validateDnsProvider, addDnsProvider,
            updateDnsProvider, toggleDnsProvider, deleteDnsProvider, restoreDnsProvider, reorderDnsProvider,
            reorderDnsProviders, requireUnlock, onRequireUnlockChange, showInTileTitle, onShowInTileTitleChange,
            dnsAutoAsInactiveTile, onDnsAutoAsInactiveTileChange, firstCallback, secondCallback, thirdCallback,
            backup, restore, processSelectedIcon, deleteFile, activity, showSnackbarMessage, changed, changed1,
            changed2,
        )
    }
}

/**
 * Each Long is unpacked with the high 32 bits as x and the low 32 bits as y. gn1 takes left, top,
 * right, bottom, the order rectContainsPoint reads as a, b, c, d.
 */
fun rectFromCorners(topLeft: Long, bottomRight: Long): gn1 =
    gn1(
        Float.fromBits((topLeft shr 32).toInt()),
        Float.fromBits((topLeft and 0xFFFFFFFFL).toInt()),
        Float.fromBits((bottomRight shr 32).toInt()),
        Float.fromBits((bottomRight and 0xFFFFFFFFL).toInt()),
    )

fun rectFromOffsetAndSize(offset: Long, size: Long): gn1 {
    val left = Float.fromBits((offset shr 32).toInt())
    val top = Float.fromBits((offset and 0xFFFFFFFFL).toInt())
    // Width and height are added to the offset: offset (10, 20) with size (30, 40) gives (10, 20,
    // 40, 60).
    val right = Float.fromBits((size shr 32).toInt()) + left
    val bottom = Float.fromBits((size and 0xFFFFFFFFL).toInt()) + top
    return gn1(left, top, right, bottom)
}

fun updateAnimationState(
    transition: pi2,
    state: oi2,
    initialValue: Any?,
    targetValue: Any?,
    spec: AnimSpec,
    ph: Composer,
    changed: Int,
) {
    ph.startRestartGroup(867041821)
    // Same slot layout as elsewhere, checked only where the caller left 0. Bits 0x200, 0x1000 and
    // 0x8000 switch the value checks from ph.f to ph.h.
    var dirty = if ((changed and 6) == 0) {
        (if (ph.f(transition)) 4 else 2) or changed
    } else {
        changed
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (ph.f(state)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (if ((changed and 0x200) == 0) ph.f(initialValue) else ph.h(initialValue)) 256 else 128)
    }
    if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (if ((changed and 0x1000) == 0) ph.f(targetValue) else ph.h(targetValue)) 2048 else 1024)
    }
    if ((changed and 0x6000) == 0) {
        dirty = dirty or (if (if ((0x8000 and changed) == 0) ph.f(spec) else ph.h(spec)) 16384 else 8192)
    }
    // 0x2493 against 9362 tests the five slots for all-unchanged.
    if (ph.shouldExecute(dirty and 1, (dirty and 0x2493) != 9362)) {
        // When transition.i holds true, target and spec are stored straight away.
        // state.b(initialValue, false) runs only if d or c of state.a() no longer match the two
        // values.
        if (transition.i.value as Boolean) {
            state.g.value = targetValue
            state.h.value = spec
            if (state.a().d != initialValue || state.a().c != targetValue) {
                state.b(initialValue, false)
            }
        } else {
            // Otherwise the value of state.k drives the update. The branch runs when the stored
            // target differs or k is not -1f, and k is set back to -1f at the end, so a repeat
            // call with the same target changes nothing.
            val fraction = state.k
            val finishedState = state.j
            val target = state.g
            val current = state.m
            if ((!state.l || !targetValue!!.equals(null)) && (target.value != targetValue || fraction.i() != -1f)) {
                target.value = targetValue
                state.h.value = spec
                // At -3f the animation restarts from targetValue; otherwise it starts from
                // current.value. The second argument is the negation of j.
                state.b(if (fraction.i() == -3f) targetValue else current.value, !(finishedState.value as Boolean))
                finishedState.value = fraction.i() == -3f
                // A non-negative k is taken as a fraction of state.a().c(): k = 0.5 with c() = 300
                // calls state.a().b(150) and stores the result in current.
                if (fraction.i() >= 0f) {
                    val duration = state.a().c()
                    current.value = state.a().b((fraction.i() * duration).toLong())
                } else if (fraction.i() == -3f) {
                    current.value = targetValue
                }
                state.l = false
                state.k.j(-1f)
            }
        }
    } else {
        ph.skipToGroupEnd()
    }
    val scope = ph.endRestartGroup()
    if (scope != null) {
        // As in the other restartable functions, the caller's changed is stored, not dirty.
        scope.block = UpdateAnimationStateRestart(transition, state, initialValue, targetValue, spec, changed, 1.toByte())
    }
}

// Adds a value to the max-heap stored in the list unless it is already at either end
fun pushHeap(heap: y61, value: Int) {
    // Only the root and the last element are compared, so an equal value stored elsewhere is still
    // added.
    if (heap.b != 0 && (heap.c(0) == value || heap.c(heap.b - 1) == value)) {
        return
    }
    // index starts at the old size, which is the slot the appended value occupies.
    var index = heap.b
    heap.a(value)
    while (index > 0) {
        // Same as (index - 1) / 2: indices 1 and 2 map to 0, and 3 and 4 map to 1.
        val parent = ((index + 1) ushr 1) - 1
        val parentValue = heap.c(parent)
        // Equal values stay below their parent, so the loop ends at the first parent that is not
        // smaller.
        if (value <= parentValue) {
            break
        }
        // Parents move down one step at a time, and value is written once at its final slot.
        // Pushing 8 onto [9, 5, 7]: index 3 has parent 1 holding 5, so 5 moves to 3; parent 0
        // holds 9, so 8 lands at 1, giving [9, 8, 7, 5].
        heap.e(index, parentValue)
        index = parent
    }
    heap.e(index, value)
}

fun rememberInfiniteAnimation(transition: InfiniteTransition, initialValue: Float, targetValue: Float, spec: InfiniteRepeatableSpec, ph: Composer): InfiniteAnimationState {
    // The floats are boxed once, so the same objects go to the constructor, the ph.f checks and
    // o6.
    val initial: Any = initialValue
    val target: Any = targetValue
    var remembered = ph.K()
    val empty = Composer.Empty
    if (remembered == empty) {
        // Created once per call site; later values reach it only through the o6 object given to
        // SideEffect.
        remembered = InfiniteAnimationState(transition, initial, target, spec)
        ph.f0(remembered)
    }
    val animation = remembered as InfiniteAnimationState
    // Any change of initial, target or spec builds a new o6 carrying the new values.
    val changed = ph.f(initial) or ph.f(target) or ph.h(spec)
    var update = ph.K()
    if (changed || update == empty) {
        update = o6(initial, animation, target, spec, 1.toByte())
        ph.f0(update)
    }
    SideEffect(update as Function0<Any?>, ph)
    val transitionChanged = ph.h(transition)
    var disposer = ph.K()
    // The disposer is rebuilt when transition changes, while DisposableEffect stays keyed on
    // animation, which is never replaced.
    if (transitionChanged || disposer == empty) {
        disposer = f(transition, animation, 20.toByte())
        ph.f0(disposer)
    }
    DisposableEffect(animation, disposer as Function1<Any?, Any?>, ph)
    return animation
}

suspend fun animateScrollBy(scrollableState: qw1, value: Float, spec: AnimSpec): Float {
    // As in scrollBy, 0f comes back when nothing writes consumed; spec goes into vv1 together with
    // value.
    val consumed = Ref.FloatRef()
    scrollableState.d(e81.Default, vv1(value, spec, consumed, null))
    return consumed.element
}

fun requireComposition(composition: Composition?): Composition? {
    // A non-null composition passes straight through. Null goes to gs.b with a message and then to
    // t80.q, and null is returned only if both calls return.
    if (composition != null) {
        return composition
    }
    gs.b("Inconsistent composition")
    t80.q()
    return null
}

fun asChannelFlow(flow: Flow<Any?>): t7<Any?> {
    val defaultCapacity = am.b
    // The default capacity is max(1, am.b) - 1: am.b = 64 gives 63, and am.b of 1 or less gives 0.
    var capacity = (if (1 >= defaultCapacity) 1 else defaultCapacity) - 1
    val suspend = BufferOverflow.SUSPEND
    // An em flow with a non-null b() is unwrapped, so its upstream, overflow and context f are
    // reused instead of wrapping it again.
    if (flow is em) {
        val overflow = flow.h
        val upstream = flow.b()
        if (upstream != null) {
            val fusedCapacity = flow.g
            // A capacity other than -3, -2 and 0 is taken as is. Otherwise 0 is used when overflow
            // is not SUSPEND or the value was 0, and the default stays in the remaining cases.
            if (fusedCapacity != -3 && fusedCapacity != -2 && fusedCapacity != 0) {
                capacity = fusedCapacity
            } else if (overflow != suspend || fusedCapacity == 0) {
                capacity = 0
            }
            return t7(capacity, overflow, flow.f, upstream)
        }
    }
    // Any other flow keeps the default capacity with SUSPEND and an empty context.
    return t7(capacity, suspend, EmptyCoroutineContext, flow)
}

/**
 * Inclusive on all four edges; a NaN coordinate fails the range checks.
 */
fun rectContainsPoint(rect: gn1, x: Float, y: Float) =
    x in rect.a..rect.c && y in rect.b..rect.d

fun drawableToBitmap(
    drawable: Drawable,
    config: Bitmap.Config?,
    size: r32,
    scale: hv1,
    maxSize: r32,
    allowInexactSize: Boolean,
): Bitmap {
    // Both null and HARDWARE become ARGB_8888, since a Canvas cannot draw into a hardware bitmap.
    if (drawable is BitmapDrawable) {
        val bitmap = drawable.bitmap
        val c = if (config == null || config == Bitmap.Config.HARDWARE) {
            Bitmap.Config.ARGB_8888
        } else {
            config
        }
        // The drawable's own bitmap is returned only when its config already matches and either an
        // inexact size is allowed or the factor from d32.r is exactly 1.0.
        if (bitmap.config == c) {
            if (allowInexactSize) {
                return bitmap
            } else {
                // d32.q returns the target size packed, with width in the high 32 bits and height
                // in the low 32 bits.
                val dstSize = d32.q(bitmap.width, bitmap.height, size, scale, maxSize)
                val multiplier = d32.r(
                    bitmap.width,
                    bitmap.height,
                    (dstSize shr 32).toInt(), (dstSize and 0xFFFFFFFFL).toInt(), scale, maxSize
                )
                if (multiplier == 1.0)
                    return bitmap
            }
        }
    }
    val mutated = drawable.mutate()
    // A non-positive size from mm2.b or mm2.a falls back to 512.
    val w = mm2.b(mutated).takeIf { it > 0 } ?: 512
    val h = mm2.a(mutated).takeIf { it > 0 } ?: 512
    val dstSize = d32.q(w, h, size, scale, maxSize)
    val multiplier = d32.r(w, h, (dstSize shr 32).toInt(), (dstSize and 0xFFFFFFFFL).toInt(), scale, maxSize)
    // The output is the source size times the multiplier, rounded: 200x100 with 0.5 gives 100x50.
    val dx = (w * multiplier).roundToInt()
    val dy = (multiplier * h).roundToInt()
    val bitmap = Bitmap.createBitmap(
        dx,
        dy,
        if (config == null || config == Bitmap.Config.HARDWARE) {
            Bitmap.Config.ARGB_8888
        } else {
            config
        },
    )
    val bounds = mutated.bounds
    val left = bounds.left
    val top = bounds.top
    val right = bounds.right
    val bottom = bounds.bottom
    // The bounds are stretched to the new bitmap for drawing and then restored, so the drawable
    // keeps the bounds it had before.
    mutated.setBounds(0, 0, dx, dy)
    mutated.draw(Canvas(bitmap))
    mutated.setBounds(left, top, right, bottom)
    return bitmap
}

fun rememberTransitionAnimation(
    transition: pi2,
    initialValue: Any?,
    targetValue: Any?,
    spec: AnimSpec,
    converter: TypeConverter,
    ph: Composer,
    changed: Int,
): oi2 {
    // A new oi2 is built only on first use or when transition changes. Its vector comes from
    // converter.a.i(targetValue) and has d() called on it first.
    val transitionChanged = ph.f(transition)
    var remembered = ph.K()
    val empty = Composer.Empty
    if (transitionChanged || remembered == empty) {
        val snapshot = m10.v()
        val observer = snapshot?.e()
        val previous = m10.E(snapshot)
        // The finally block runs m10.P even when building the oi2 throws.
        try {
            val velocity = converter.a.i(targetValue) as VectorValue
            velocity.d()
            remembered = oi2(transition, initialValue, velocity, converter)
        } finally {
            m10.P(snapshot, previous, observer)
        }
        ph.f0(remembered)
    }
    val animation = remembered as oi2
    // Passing 0 as changed makes updateAnimationState check every input itself on each
    // composition.
    updateAnimationState(transition, animation, initialValue, targetValue, spec, ph, 0)
    val anyChanged = ph.f(transition) or ph.f(animation)
    var disposer = ph.K()
    // The disposer is rebuilt when either the transition or the animation object changes.
    if (anyChanged || disposer == empty) {
        disposer = hy1(transition, animation, 9.toByte())
        ph.f0(disposer)
    }
    DisposableEffect(animation, disposer as Function1<Any?, Any?>, ph)
    return animation
}

fun currentThreadId(): Long = Thread.currentThread().id

fun drawShape(drawScope: h60, outline: m10, color: Long) {
    // ld1 draws its rect through drawScope.S, with top-left and size each packed as x high and y
    // low. A rect of (10, 20, 50, 80) gives top-left (10, 20) and size (40, 60).
    if (outline is ld1) {
        val rect = outline.b
        val left = rect.a
        val top = rect.b
        val topLeft = (left.toRawBits().toLong() shl 32) or (top.toRawBits().toLong() and 0xFFFFFFFFL)
        val width = rect.c - rect.a
        val height = rect.d - rect.b
        drawScope.S(color, topLeft, (width.toRawBits().toLong() shl 32) or (0xFFFFFFFFL and height.toRawBits().toLong()), 3)
        return
    }
    val style = tb0.b
    // md1 draws its path when one is present. Without a path it draws a round rect whose radius is
    // taken from the high 32 bits of roundRect.h and packed into both halves, so the x and y
    // corner radii match.
    if (outline is md1) {
        val path = outline.c
        if (path != null) {
            drawScope.K(path, color, style)
            return
        }
        val roundRect = outline.b
        val top = roundRect.b
        val left = roundRect.a
        val radius = Float.fromBits((roundRect.h shr 32).toInt())
        val topLeft = (left.toRawBits().toLong() shl 32) or (top.toRawBits().toLong() and 0xFFFFFFFFL)
        val width = roundRect.c - left
        val height = roundRect.d - top
        val size = (width.toRawBits().toLong() shl 32) or (height.toRawBits().toLong() and 0xFFFFFFFFL)
        val radiusBits = radius.toRawBits().toLong()
        drawScope.f0(color, topLeft, size, (radius.toRawBits().toLong() and 0xFFFFFFFFL) or (radiusBits shl 32), style)
        return
    }
    if (outline is kd1) {
        drawScope.K(outline.b, color, style)
        return
    }
    // Any other outline goes to t80.n().
    t80.n()
}

fun finalConstraints(constraints: Long, softWrap: Boolean, overflow: Int, maxIntrinsicWidth: Float): Long {
    // maxWidth stays at Int.MAX_VALUE unless ht.d(constraints) holds and either softWrap is set or
    // overflow is 2, 4 or 5; in that case ht.h(constraints) is used.
    val maxWidth = if (!softWrap && overflow != 2 && overflow != 4 && overflow != 5 || !ht.d(constraints)) {
        Int.MAX_VALUE
    } else {
        ht.h(constraints)
    }
    // When ht.j(constraints) differs from maxWidth, the value m10.k makes from the intrinsic width
    // is clamped between them. With bounds 0 and 300, 120 stays 120 and 500 becomes 300.
    val width = if (ht.j(constraints) != maxWidth) {
        m10.k(maxIntrinsicWidth).coerceIn(ht.j(constraints), maxWidth)
    } else {
        maxWidth
    }
    // width is passed as the second argument to as2.m and ht.g(constraints) as the fourth.
    return as2.m(0, width, 0, ht.g(constraints))
}

// Reuses the given or the last created layout cache when its inputs are unchanged
fun obtainLayoutCache(previous: f51?, direction: LayoutDirection, style: TextStyle, density: b00, resolver: FontFamilyResolver): f51 {
    // direction and resolver are compared by identity, and the resolved style and density.b() by
    // equality.
    if (previous != null && direction === previous.a && uz.G(style, direction) == previous.b &&
        density.b() == previous.c.f && resolver === previous.d
    ) {
        return previous
    }
    // f51.h holds the last object created here, a single entry shared by all callers.
    val cached = f51.h
    if (cached != null && direction === cached.a && uz.G(style, direction) == cached.b &&
        density.b() == cached.c.f && resolver === cached.d
    ) {
        return cached
    }
    val resolvedStyle = uz.G(style, direction)
    val densityValue = density.b()
    val fontScale = density.n()
    // A new e00 built from the density and font scale is stored, not the density object passed in.
    val densityCopy = e00(densityValue, fontScale)
    val created = f51(direction, resolvedStyle, densityCopy, resolver)
    // Each miss replaces the shared entry.
    f51.h = created
    return created
}

/**
 * Null for a missing path or a directory.
 */
fun getExistingFilePath(file: File) = file.takeIf { it.exists() && it.isFile }?.absolutePath

/**
 * Only builds the File; the directory is not created here.
 */
fun getIconsDirectory(context: Context) = File(context.filesDir, "icons")

fun getHorizontalOffset(layoutResult: kf2, offset: Int): Float {
    // A negative offset or an empty text gives 0f.
    if (offset >= 0) {
        val input = layoutResult.a
        val paragraphs = layoutResult.b
        if (input.a.g.length != 0) {
            // The line from paragraphs.c(offset) is capped by both paragraphs.b - 1 and
            // paragraphs.f - 1, so an offset past the end maps to the last counted line.
            val line = Math.min(paragraphs.c(offset), Math.min(paragraphs.b - 1, paragraphs.f - 1))
            // An offset beyond paragraphs.b(line, false) on that line returns 0f.
            if (offset <= paragraphs.b(line, false)) {
                paragraphs.l(line)
                val infos = paragraphs.h
                val info = infos[tz.z(line, infos)] as te1
                val paragraph = info.a
                // Subtracting info.d turns the overall line index into one local to the paragraph
                // found by tz.z.
                val localLine = line - info.d
                return paragraph.d.g(localLine)
            }
        }
    }
    return 0f
}

fun getValueOrNull(config: SemanticsConfiguration, key: SemanticsPropertyKey): Any? = config.f.g(key)

fun getRoundedCornerInfo(display: Display, position: Int): tq1? {
    // getRoundedCorner exists from API 31 (S); older versions always get null.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        // Null when the display reports no corner at that position.
        val roundedCorner = display.getRoundedCorner(position)
        if (roundedCorner != null) {
            val cornerPosition = roundedCorner.position
            // Positions are mapped to 0 to 3, clockwise from top left. Any other value is reported
            // through t80.h, and null is returned.
            val mapped = when (cornerPosition) {
                RoundedCorner.POSITION_TOP_LEFT -> 0
                RoundedCorner.POSITION_TOP_RIGHT -> 1
                RoundedCorner.POSITION_BOTTOM_RIGHT -> 2
                RoundedCorner.POSITION_BOTTOM_LEFT -> 3
                else -> {
                    t80.h("Invalid position: $cornerPosition")
                    return null
                }
            }
            val radius = roundedCorner.radius
            val center = roundedCorner.center
            return tq1(mapped, radius, center)
        }
    }
    return null
}

/**
 * as? yields null when j() returns something other than an xq1.
 */
fun asMeasurementOrNull(measurable: a41): xq1? = measurable.j() as? xq1

/**
 * Abstract base type whose only member, noop, is an open method with an empty body that subclasses
 * may override.
 */
abstract class UiHelpers {
    open fun noop() {}
}
