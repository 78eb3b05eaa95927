// Stand-in for Compose ui, foundation and material: modifiers, nodes, layout ordering keys, colours,
// geometry, outlines and paths, constraints, text styles and layout results, insets, scrolling, and the
// composables that the shrunk code calls. The renderer is a plain stand-in: a composable composes the
// slots it is given and records what it shows (Composer.record); it draws nothing.
package unnamed

import android.content.res.Resources
import android.graphics.Path
import android.graphics.Point
import android.graphics.RectF
import android.graphics.drawable.Drawable
import java.util.Locale
import kotlin.coroutines.Continuation
import kotlin.math.ceil
import kotlin.math.roundToInt
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

/** Modifier; `UiModifier.f` is the empty one. */
interface UiModifier {
    companion object {
        @JvmField val f: UiModifier = object : UiModifier {}
    }
}

class PaddingModifier(
    @JvmField val inner: UiModifier, @JvmField val start: Float, @JvmField val top: Float, @JvmField val end: Float,
    @JvmField val bottom: Float,
) : UiModifier

/** padding(start, top, end, bottom) and padding(horizontal, vertical), in dp. */
object rx {
    @JvmStatic fun L(modifier: UiModifier, start: Float, top: Float, end: Float, bottom: Float): UiModifier =
        PaddingModifier(modifier, start, top, end, bottom)

    @JvmStatic fun K(modifier: UiModifier, horizontal: Float, vertical: Float, defaults: Int): UiModifier =
        (if (defaults and 2 != 0) 0f else vertical).let { PaddingModifier(modifier, horizontal, it, horizontal, it) }
}

interface AlignmentValue

interface ClipShape

interface ContentHandler

interface ContentScope

interface ContentState

interface Palette

interface MatchedItem

enum class LayoutOrientation { Vertical, Horizontal }

/** DelegatableNode */
interface sz

/** Modifier.Node: `f` the node itself, `k` the child, `h` its kind bits, `i` the kind bits of it and below. */
abstract class UiNodeBase : sz {
    val f: UiNodeBase get() = this
    @JvmField var k: UiNodeBase? = null
    @JvmField var h = 0
    @JvmField var i = 0
}

/** ModifierNodeElement: creates its node, and updates a node that it created before. */
abstract class NodeElement {
    abstract fun create(): UiNodeBase

    abstract fun update(node: UiNodeBase)
}

class AlignmentNode : UiNodeBase() {
    @JvmField var alignment: AlignmentValue? = null
    @JvmField var inspectorInfo: Function2<Any?, Any?, Any?>? = null
    @JvmField var orientation: LayoutOrientation? = null
}

class MeasurePass(@JvmField val zIndex: Float)

class NodeDelegate(@JvmField val measurePass: MeasurePass)

/** LayoutNode as the Z-order comparator reads it. */
class UiNode(@JvmField val delegate: NodeDelegate, private val order: Int) {
    fun placeOrder(): Int = order
}

open class IntSpan(@JvmField val start: Int, @JvmField val end: Int)

class BoundedSpan(start: Int, end: Int) : IntSpan(start, end)

class SortItem(@JvmField val preferred: Boolean)

class RankedEntry(@JvmField val rank: Int)

class OrderedEntry(@JvmField val order: Int)

object LayoutHelpers {
    /** A drawn element without slots: the stand-in renderer shows nothing for it. */
    @Suppress("UNUSED_PARAMETER")
    @JvmStatic fun drawContent(
        modifier: UiModifier?, state: ContentState?, handler: ContentHandler?, scope: ContentScope?,
        palette: Palette?, seed: Long, radius: Float, clip: ClipShape?, composer: ComposerHandle, changed: Int,
    ) {
    }
}

object ContentComposables {
    @Suppress("UNUSED_PARAMETER")
    @JvmStatic fun render(modifier: UiModifier?, content: Function2<Any?, Any?, Any?>, composer: ComposerHandle, changed: Int) {
        content.invoke(composer, changed)
    }
}

object SharedHelpers {
    /** ShortcutManagerCompat's shortcut-listener cache: null until loaded from the manifest. */
    @JvmField var shortcutListeners: MutableList<Any?>? = null

    @Suppress("UNUSED_PARAMETER")
    @JvmStatic fun renderContent(modifier: UiModifier?, content: Function2<Any?, Any?, Any?>, composer: ComposerHandle, changed: Int) {
        content.invoke(composer, changed)
    }
}

/** RowColumnParentData: `a` the weight. */
class xq1(@JvmField val a: Float)

/** Measurable: `j()` its parent data. */
interface a41 {
    fun j(): Any?
}

/** Color helpers for sRGB colours (ARGB in the high 32 bits, colour space 0 in the low ones). */
object wo {
    @JvmStatic fun c(color: Long): Float = ((color ushr 56) and 0xFF) / 255f

    /** copy(alpha) */
    @JvmStatic fun b(alpha: Float, color: Long): Long =
        (color and 0x00FFFFFFFFFFFFFFL) or ((alpha.coerceIn(0f, 1f) * 255f + 0.5f).toLong() shl 56)
}

/** Rect: left, top, right, bottom. */
class gn1(@JvmField val a: Float, @JvmField val b: Float, @JvmField val c: Float, @JvmField val d: Float)

/** RoundRect: bounds, then the corner radii (x in the high 32 bits, y in the low) from top-left clockwise. */
class RoundRect(
    @JvmField val a: Float, @JvmField val b: Float, @JvmField val c: Float, @JvmField val d: Float,
    @JvmField val e: Long, @JvmField val f: Long, @JvmField val g: Long, @JvmField val h: Long,
)

/** Outline, with runtime statics the shrunk build merged onto its companion. */
abstract class m10 {
    companion object {
        /** The current snapshot. */
        @JvmStatic fun v(): Snapshot? = Snapshots.current()

        /** Makes reads on this thread unobserved; gives back the snapshot to restore. */
        @JvmStatic fun E(snapshot: Snapshot?): Snapshot? = snapshot.also { StateCell.reader.set(null) }

        @Suppress("UNUSED_PARAMETER")
        @JvmStatic fun P(snapshot: Snapshot?, previous: Snapshot?, observer: Any?) = StateCell.reader.set(observer)

        /** ceilToIntPx */
        @JvmStatic fun k(value: Float): Int = ceil(value).roundToInt()

        /** Flow.first(predicate) */
        @JvmStatic suspend fun s(flow: Flow<Any?>, predicate: xd0): Any? = flow.first { predicate.invoke(it) }
    }
}

/** Outline.Rectangle */
class ld1(@JvmField val b: gn1) : m10()

/** Outline.Rounded: `c` is a path of the corners when they are not all alike, else null. */
class md1(@JvmField val b: RoundRect) : m10() {
    @JvmField val c: a8? = if (b.e == b.f && b.e == b.g && b.e == b.h) null else c8.a().also {
        val radii = longArrayOf(b.e, b.f, b.g, b.h).flatMap { r -> listOf(r ushr 32, r and 0xFFFFFFFFL) }
        it.a.addRoundRect(RectF(b.a, b.b, b.c, b.d), FloatArray(8) { i -> Float.fromBits(radii[i].toInt()) }, Path.Direction.CCW)
    }
}

/** Outline.Generic */
class kd1(@JvmField val b: a8) : m10()

/** AndroidPath: `a` the android path, `b` a scratch rect. */
class a8 {
    @JvmField val a = Path()
    @JvmField var b: RectF? = null

    /** op(path1, path2, operation): 0 difference, 1 intersect, 2 union, 3 xor, 4 reverse difference. */
    fun d(path1: a8, path2: a8, operation: Int): Boolean = a.op(path1.a, path2.a, Path.Op.values()[operation])

    /** reset */
    fun e() = a.reset()
}

object c8 {
    @JvmStatic fun a(): a8 = a8()

    @JvmStatic fun b(message: String): Nothing = throw IllegalStateException(message)
}

/** Fill, the draw style. */
class tb0 private constructor() {
    companion object {
        @JvmField val b = tb0()
    }
}

/** DrawScope. Offsets, sizes and radii pack x in the high 32 bits and y in the low ones. */
interface h60 {
    /** drawRect */
    fun S(color: Long, topLeft: Long, size: Long, blendMode: Int)

    /** drawPath */
    fun K(path: a8, color: Long, style: tb0)

    /** drawRoundRect */
    fun f0(color: Long, topLeft: Long, size: Long, cornerRadius: Long, style: tb0)
}

/** Constraints in a Long: min and max width, min and max height, 16 bits each from the top; 0xFFFF is Infinity. */
object ht {
    private fun field(constraints: Long, shift: Int) = ((constraints ushr shift) and 0xFFFF).toInt()

    private fun max(constraints: Long, shift: Int) = field(constraints, shift).let { if (it == 0xFFFF) Int.MAX_VALUE else it }

    /** hasBoundedWidth */
    @JvmStatic fun d(constraints: Long): Boolean = field(constraints, 32) != 0xFFFF

    /** maxWidth */
    @JvmStatic fun h(constraints: Long): Int = max(constraints, 32)

    /** minWidth */
    @JvmStatic fun j(constraints: Long): Int = field(constraints, 48)

    /** maxHeight */
    @JvmStatic fun g(constraints: Long): Int = max(constraints, 0)
}

/** Constraints and composable lambdas. */
object as2 {
    private fun bits(value: Int): Long = (if (value == Int.MAX_VALUE) 0xFFFF else value.coerceIn(0, 0xFFFE)).toLong()

    /** Constraints.fitPrioritizingWidth: sizes above 0xFFFE (but Infinity) are cut to it. */
    @JvmStatic fun m(minWidth: Int, maxWidth: Int, minHeight: Int, maxHeight: Int): Long =
        (bits(minWidth) shl 48) or (bits(maxWidth) shl 32) or (bits(minHeight) shl 16) or bits(maxHeight)

    /** rememberComposableLambda */
    @Suppress("UNUSED_PARAMETER")
    @JvmStatic fun x(key: Int, block: Function2<Any?, Any?, Any?>, ph: Composer): Function2<Any?, Any?, Any?> = block
}

/** Compose intl's Locale: `a` the java one. */
class TextLocale(@JvmField val a: Locale)

/** ColorScheme; `A` the outline-variant colour. */
class bp(@JvmField val A: Long)

/** LocalLocale */
object us {
    @JvmField val p = CompositionLocal { TextLocale(Locale.getDefault()) }
}

/** LocalColorScheme; by default Material's light scheme. */
object dp {
    @JvmField val a = CompositionLocal { bp(0xFFCAC4D0L shl 32) }
}

/** The host provides it. */
@JvmField val LocalResources = CompositionLocal { error("CompositionLocal LocalResources not present") }

/** FontWeight */
data class yf0(val weight: Int) {
    companion object {
        @JvmField val Normal = yf0(400)
        @JvmField val l = yf0(500)
    }
}

enum class LayoutDirection { Ltr, Rtl }

interface FontFamilyResolver

/** A NaN font size or a null weight or direction is unspecified. */
data class TextStyle @JvmOverloads constructor(val fontSize: Float = Float.NaN, val fontWeight: yf0? = null, val direction: LayoutDirection? = null)

class Typography(@JvmField val k: TextStyle)

object jj2 {
    @JvmField val a = Typography(TextStyle(14f, yf0.l))
}

object uz {
    /** resolveDefaults: 14 sp, normal weight, the text direction of the layout. */
    @JvmStatic fun G(style: TextStyle, direction: LayoutDirection): TextStyle =
        TextStyle(if (style.fontSize.isNaN()) 14f else style.fontSize, style.fontWeight ?: yf0.Normal, style.direction ?: direction)
}

/** Density: `b()` density, `n()` font scale. */
interface b00 {
    fun b(): Float

    fun n(): Float

    /** Dp.toPx */
    fun y(dp: Float): Float = dp * b()
}

class e00(@JvmField val f: Float, @JvmField val g: Float) : b00 {
    override fun b() = f

    override fun n() = g
}

/** MinLinesConstrainer: the inputs a layout was made for; `h` the last one made. */
class f51(@JvmField val a: LayoutDirection, @JvmField val b: TextStyle, @JvmField val c: e00, @JvmField val d: FontFamilyResolver) {
    companion object {
        @JvmField var h: f51? = null
    }
}

/** TextLayoutResult: `a` its input, `b` its paragraphs. */
class kf2(@JvmField val a: TextLayoutInput, @JvmField val b: MultiParagraph)

class TextLayoutInput(@JvmField val a: AnnotatedString)

class AnnotatedString(@JvmField val g: String)

/** A laid-out paragraph: android's Layout. `g` is a line's left. */
class TextLayout(@JvmField val layout: android.text.Layout) {
    fun g(line: Int): Float = layout.getLineLeft(line)
}

class Paragraph(@JvmField val d: TextLayout)

/** ParagraphInfo: `b` and `c` its text range, `d` and `e` its line range in the whole text. */
class te1(@JvmField val a: Paragraph, @JvmField val b: Int, @JvmField val c: Int, @JvmField val d: Int, @JvmField val e: Int)

/** MultiParagraph: `h` the paragraphs in order, `b` the line count, `f` the most lines shown. */
class MultiParagraph(@JvmField val h: List<te1>, @JvmField val f: Int) {
    @JvmField val b: Int = h.last().e

    /** getLineForOffset */
    fun c(offset: Int): Int = (h.firstOrNull { offset < it.c } ?: h.last()).let { it.d + it.a.d.layout.getLineForOffset(offset - it.b) }

    /** getLineEnd */
    fun b(line: Int, visibleEnd: Boolean): Int = h[tz.z(line, h)].let {
        it.b + if (visibleEnd) it.a.d.layout.getLineVisibleEnd(line - it.d) else it.a.d.layout.getLineEnd(line - it.d)
    }

    fun l(line: Int) = require(line in 0 until b) { "lineIndex($line) is out of bounds [0, $b)" }
}

/** `f` its properties. */
class SemanticsConfiguration {
    @JvmField val f = SemanticsProperties()
}

class SemanticsProperties : HashMap<Any?, Any?>() {
    fun g(key: Any?): Any? = get(key)
}

class SemanticsPropertyKey(@JvmField val a: String)

/** RoundedCorner: position 0-3 clockwise from top-left, radius and centre in px. */
data class tq1(val position: Int, val radius: Int, val center: Point)

/** WindowInsets in px. */
open class WindowInsets(@JvmField val left: Int, @JvmField val top: Int, @JvmField val right: Int, @JvmField val bottom: Int)

/** WindowInsetsHolder: the stand-in host has no system bars or cutouts, so both are empty. */
class hj2(@JvmField val g: WindowInsets, @JvmField val b: WindowInsets) {
    companion object {
        private val none = hj2(WindowInsets(0, 0, 0, 0), WindowInsets(0, 0, 0, 0))

        @Suppress("UNUSED_PARAMETER")
        @JvmStatic fun e(ph: Composer): hj2 = none
    }
}

/** insets.only(sides): 8 left, 2 right, 16 top, 32 bottom (left to right). */
class sy0(insets: WindowInsets, sides: Int) : WindowInsets(
    if (sides and 8 != 0) insets.left else 0, if (sides and 16 != 0) insets.top else 0,
    if (sides and 2 != 0) insets.right else 0, if (sides and 32 != 0) insets.bottom else 0,
)

/** insets.union(other) */
class hl2(first: WindowInsets, second: WindowInsets) : WindowInsets(
    maxOf(first.left, second.left), maxOf(first.top, second.top), maxOf(first.right, second.right),
    maxOf(first.bottom, second.bottom),
)

/** Merged statics of Compose text, activity-compose and the image loader. */
object tz {
    /** ReportDrawn: the stand-in host reports nothing. */
    @Suppress("UNUSED_PARAMETER")
    @JvmStatic fun b(changed: Int, ph: Composer) {}

    /** Image.asDrawable */
    @JvmStatic fun h(image: Image, resources: Resources): Drawable = image.asDrawable(resources)

    /** findParagraphByLineIndex */
    @JvmStatic fun z(line: Int, infos: List<*>): Int = infos.indexOfFirst { line < (it as te1).e }.let { if (it < 0) infos.lastIndex else it }
}

/** Material Text */
object hf2 {
    @Suppress("UNUSED_PARAMETER")
    @JvmStatic fun b(
        text: String, modifier: UiModifier, color: Long, fontSize: Long, fontWeight: yf0?, fontFamily: Any?,
        letterSpacing: Long, lineHeight: Long, overflow: Int, softWrap: Boolean, maxLines: Int, minLines: Int,
        style: TextStyle?, ph: Composer, changed: Int, defaults: Int,
    ) {
        ph.record("text", text)
    }
}

/** HorizontalDivider, and the image loader's DecodeUtils. */
object d32 {
    @Suppress("UNUSED_PARAMETER")
    @JvmStatic fun j(modifier: UiModifier, thickness: Float, color: Long, ph: Composer, changed: Int) {
        ph.record("divider", "")
    }

    private fun px(dimension: Int, scale: hv1) = if (dimension > 0) dimension else if (scale == hv1.FILL) Int.MIN_VALUE else Int.MAX_VALUE

    /** computeDstSize: width in the high 32 bits, height in the low ones; at most [maxSize]. */
    @JvmStatic fun q(srcWidth: Int, srcHeight: Int, size: r32, scale: hv1, maxSize: r32): Long {
        var width = if (size.a <= 0 && size.b <= 0) srcWidth else px(size.a, scale)
        var height = if (size.a <= 0 && size.b <= 0) srcHeight else px(size.b, scale)
        if (maxSize.a > 0) width = minOf(width, maxSize.a)
        if (maxSize.b > 0) height = minOf(height, maxSize.b)
        return (width.toLong() shl 32) or (height.toLong() and 0xFFFFFFFFL)
    }

    /** computeSizeMultiplier: FILL covers the destination, FIT fits in it; never beyond [maxSize]. */
    @JvmStatic fun r(srcWidth: Int, srcHeight: Int, dstWidth: Int, dstHeight: Int, scale: hv1, maxSize: r32): Double {
        val widthRatio = dstWidth.toDouble() / srcWidth
        val heightRatio = dstHeight.toDouble() / srcHeight
        var multiplier = if (scale == hv1.FILL) maxOf(widthRatio, heightRatio) else minOf(widthRatio, heightRatio)
        if (maxSize.a > 0) multiplier = minOf(multiplier, maxSize.a.toDouble() / srcWidth)
        if (maxSize.b > 0) multiplier = minOf(multiplier, maxSize.b.toDouble() / srcHeight)
        return multiplier
    }
}

/** Material composables of the stand-in renderer: each records what it shows and the action it offers. */
object Widgets {
    @JvmStatic fun text(ph: Composer, text: String) = ph.record("text", text)

    @JvmStatic fun button(ph: Composer, label: String, onClick: Function0<Any?>) = ph.record("button", label) { onClick() }

    /** A switch with its label; pressing it hands onCheckedChange the pressed value, else the other state. */
    @JvmStatic fun switchRow(ph: Composer, label: String, checked: Boolean, onCheckedChange: Function1<Any?, Any?>) =
        ph.record("switch", label, checked) { onCheckedChange(it ?: !checked) }

    /** A text field; pressing it with a text hands that to onValueChange. */
    @JvmStatic fun textField(ph: Composer, label: String, value: String, onValueChange: Function1<Any?, Any?>) =
        ph.record("field", "$label: $value") { onValueChange(it) }

    /** A dialog: its title (pressing it dismisses), then its content one level deeper. */
    @JvmStatic fun dialog(ph: Composer, title: String, onDismiss: Function0<Any?>, content: Function2<Any?, Any?, Any?>) {
        ph.record("dialog", title) { onDismiss() }
        ph.startReplaceGroup(title.hashCode())
        ph.depth++
        content(ph, 0)
        ph.depth--
        ph.endReplaceGroup(false)
    }

    /** SnackbarHost: the current snackbar (pressing it dismisses) and its action button. */
    @JvmStatic fun snackbarHost(ph: Composer, state: SnackbarHostState) {
        val data = state.a.value as SnackbarData? ?: return
        ph.record("snackbar", data.message) { data.dismiss() }
        data.actionLabel?.let { ph.record("button", it) { data.performAction() } }
    }
}

enum class SnackbarResult { Dismissed, ActionPerformed }

class SnackbarData(@JvmField val message: String, @JvmField val actionLabel: String?) {
    internal val result = CompletableDeferred<SnackbarResult>()

    fun performAction() = result.complete(SnackbarResult.ActionPerformed)

    fun dismiss() = result.complete(SnackbarResult.Dismissed)
}

/** One snackbar at a time in `a`; it goes after [durationMillis] unless pressed first. */
class SnackbarHostState {
    private val mutex = Mutex()
    @JvmField val a: MutableState = mutableStateOf(null)

    suspend fun showSnackbar(message: String, actionLabel: String? = null, durationMillis: Long = 4000): SnackbarResult =
        mutex.withLock {
            val data = SnackbarData(message, actionLabel)
            a.value = data
            try {
                withTimeoutOrNull(durationMillis) { data.result.await() } ?: SnackbarResult.Dismissed
            } finally {
                a.value = null
            }
        }
}

enum class e81 { Default, UserInput, PreventUserInput }

interface ScrollScope {
    fun scrollBy(pixels: Float): Float
}

/** ScrollableState: `d` runs a block in its scroll scope. */
interface qw1 {
    suspend fun d(priority: e81, block: Function2<Any?, Any?, Any?>)
}

/** scrollableState(consume): one scroll at a time; [consume] takes a delta and gives back what it used. */
class ScrollableState(private val consume: (Float) -> Float) : qw1 {
    private val mutex = Mutex()
    private val scope = object : ScrollScope {
        override fun scrollBy(pixels: Float) = consume(pixels)
    }

    @Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
    override suspend fun d(priority: e81, block: Function2<Any?, Any?, Any?>) = mutex.withLock { (block as suspend ScrollScope.() -> Unit)(scope) }
}

/** scrollBy's block: adds what a scroll of [value] used to [consumed]. */
@Suppress("UNUSED_PARAMETER")
class xv1(private val consumed: kotlin.jvm.internal.Ref.FloatRef, private val value: Float, completion: Continuation<*>?) : Function2<Any?, Any?, Any?> {
    override fun invoke(scope: Any?, continuation: Any?): Any? {
        consumed.element += (scope as ScrollScope).scrollBy(value)
        return Unit
    }
}

/** animateScrollBy's block: follows the animation from 0 to [value] in 16 ms frames (there is no frame clock). */
@Suppress("UNUSED_PARAMETER")
class vv1(private val value: Float, private val spec: AnimSpec, private val consumed: kotlin.jvm.internal.Ref.FloatRef, completion: Continuation<*>?) : Function2<Any?, Any?, Any?> {
    override fun invoke(scope: Any?, continuation: Any?): Any? {
        val animation = TargetAnimation(spec, FloatConverter, 0f, value, VectorValue(floatArrayOf(0f)))
        var time = 0L
        do {
            time = minOf(time + 16_000_000L, animation.c())
            consumed.element += (scope as ScrollScope).scrollBy(animation.b(time) as Float - consumed.element)
        } while (time < animation.c())
        return Unit
    }
}
