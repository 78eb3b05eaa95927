// Stand-in for Compose animation-core and animation: animation specs (springs), the two-way converter and
// vectors, target-based animations, transitions with their animation states, and infinite transitions.
// There is no frame clock: a transition takes a new target at once, and animations are read at a play time.
package unnamed

import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.sin
import kotlin.math.sqrt

/** AnimationSpec: vectorized through a converter. */
fun interface AnimSpec {
    fun convert(converter: TypeConverter): VectorizedSpec
}

/** TwoWayConverter: `a` (convertToVector) makes a VectorValue of a value; convertFromVector goes back. */
class TypeConverter @JvmOverloads constructor(
    @JvmField val convertToVector: Function1<Any?, Any?>,
    @JvmField val convertFromVector: Function1<Any?, Any?> = { it },
)

val TypeConverter.a: Function1<Any?, Any?> get() = convertToVector

fun Function1<Any?, Any?>.i(value: Any?): Any? = invoke(value)

@JvmField val FloatConverter = TypeConverter({ VectorValue(floatArrayOf(it as Float)) }, { (it as VectorValue).v[0] })

/** AnimationVector: `d()` sets every component to 0. */
open class VectorValue @JvmOverloads constructor(@JvmField val v: FloatArray = FloatArray(0)) {
    fun d() = v.fill(0f)
}

interface VectorizedSpec {
    /** Play time in nanoseconds until the animation rests at [target]. */
    fun duration(initial: VectorValue, target: VectorValue, velocity: VectorValue): Long

    fun value(playTime: Long, initial: VectorValue, target: VectorValue, velocity: VectorValue): VectorValue
}

/** A spring of unit mass per component; it rests once displacement and speed are under the threshold. */
class VectorizedSpring(
    @JvmField val dampingRatio: Float,
    @JvmField val stiffness: Float,
    @JvmField val visibilityThreshold: VectorValue?,
) : VectorizedSpec {
    private val omega = sqrt(stiffness.toDouble())

    /** Displacement from the target after [t] seconds, from displacement [x0] at speed [v0]. */
    private fun displacement(t: Double, x0: Double, v0: Double): Double {
        val z = dampingRatio.toDouble()
        return when {
            z == 1.0 -> (x0 + (v0 + omega * x0) * t) * exp(-omega * t)
            z < 1.0 -> {
                val wd = omega * sqrt(1 - z * z)
                exp(-z * omega * t) * (x0 * cos(wd * t) + (v0 + z * omega * x0) / wd * sin(wd * t))
            }
            else -> {
                val s = omega * sqrt(z * z - 1)
                val r1 = -z * omega - s
                val r2 = -z * omega + s
                val c2 = (v0 - r1 * x0) / (r2 - r1)
                (x0 - c2) * exp(r1 * t) + c2 * exp(r2 * t)
            }
        }
    }

    private fun component(t: Double, i: Int, initial: VectorValue, target: VectorValue, velocity: VectorValue) =
        displacement(t, (initial.v[i] - target.v[i]).toDouble(), velocity.v.getOrElse(i) { 0f }.toDouble())

    override fun duration(initial: VectorValue, target: VectorValue, velocity: VectorValue): Long {
        var millis = 0L
        for (i in target.v.indices) {
            val threshold = visibilityThreshold?.v?.getOrNull(i)?.toDouble() ?: 0.01
            var t = 0L
            while (t < 60_000) {
                val x = component(t / 1000.0, i, initial, target, velocity)
                val speed = (component(t / 1000.0 + 1e-4, i, initial, target, velocity) - x) / 1e-4
                if (kotlin.math.abs(x) < threshold && kotlin.math.abs(speed) < threshold * omega) break
                t++
            }
            millis = maxOf(millis, t)
        }
        return millis * 1_000_000
    }

    override fun value(playTime: Long, initial: VectorValue, target: VectorValue, velocity: VectorValue) =
        VectorValue(FloatArray(target.v.size) { target.v[it] + component(playTime / 1e9, it, initial, target, velocity).toFloat() })
}

/** TargetBasedAnimation: `d` the initial value, `c` the target; `c()` its duration, `b(t)` the value at t ns. */
class TargetAnimation(
    spec: AnimSpec, private val converter: TypeConverter, @JvmField val d: Any?, @JvmField val c: Any?,
    private val velocity: VectorValue,
) {
    private val vectorized = spec.convert(converter)
    private val from = converter.convertToVector(d) as VectorValue
    private val to = converter.convertToVector(c) as VectorValue
    private val nanos = vectorized.duration(from, to, velocity)

    fun c(): Long = nanos

    fun b(playTime: Long): Any? =
        if (playTime >= nanos) c else converter.convertFromVector(vectorized.value(playTime, from, to, velocity))
}

/** `b` the current state, `c` the target. */
class MutableTransitionState(initialState: Any?) {
    @JvmField val b = mutableStateOf(initialState)
    @JvmField val c = mutableStateOf(initialState)
}

/** Transition: `i` whether it is seeking; `animations` those of its children that are in the composition. */
class pi2(@JvmField val state: MutableTransitionState) {
    @JvmField val i = mutableStateOf(false)
    @JvmField val animations = ArrayList<oi2>()

    /** animateTo: without a frame clock the transition is at its target at once (unless seeking). */
    @Suppress("UNUSED_PARAMETER")
    fun a(targetState: Any?, ph: Composer, changed: Int) {
        if (i.value != true) {
            state.c.value = targetState
            state.b.value = targetState
        }
    }

    /** Leaving the composition settles the transition at its target. */
    fun onDisposed() {
        state.b.value = state.c.value
    }
}

/**
 * TransitionAnimationState: `g` target, `h` spec, `j` finished, `m` value, `k` the reset-snap fraction
 * (-1 none, -3 snap to target, >= 0 a fraction of the duration), `l` whether only the initial value counts.
 */
class oi2(transition: pi2, initialValue: Any?, private val velocity: VectorValue, private val converter: TypeConverter) {
    @JvmField val g = mutableStateOf(initialValue)
    @JvmField val h = mutableStateOf(SpringSpec(null))
    @JvmField val j = mutableStateOf(true)
    @JvmField val m = mutableStateOf(initialValue)
    @JvmField val k = FloatState(-1f)
    @JvmField var l = false
    private var animation = TargetAnimation(h.value as AnimSpec, converter, initialValue, initialValue, velocity)

    fun a(): TargetAnimation = animation

    /** updateAnimation: a new animation from [initialValue] to the target with the current spec. */
    @Suppress("UNUSED_PARAMETER")
    fun b(initialValue: Any?, isInterrupted: Boolean) {
        animation = TargetAnimation(h.value as AnimSpec, converter, initialValue, g.value, velocity)
    }
}

/** The transitions' DisposableEffect: leaving, the transition is told so (kinds 0 and 1 alike). */
@Suppress("UNUSED_PARAMETER")
class qi2(private val transition: pi2, kind: Byte) : Function1<Any?, Any?> {
    override fun invoke(scope: Any?): Any? = DisposableScope.onDispose { transition.onDisposed() }
}

/** Merged lambdas; kind 9 keeps an animation in its transition while it is in the composition. */
class hy1(private val transition: pi2, private val animation: oi2, private val kind: Byte) : Function1<Any?, Any?> {
    override fun invoke(scope: Any?): Any? {
        check(kind.toInt() == 9) { "kind $kind" }
        transition.animations.add(animation)
        return DisposableScope.onDispose { transition.animations.remove(animation) }
    }
}

/** Merged restart lambdas; kind 1 composes updateAnimationState again. */
class UpdateAnimationStateRestart(
    private val transition: Any?, private val state: Any?, private val initialValue: Any?, private val targetValue: Any?,
    private val spec: Any?, private val changed: Int, private val kind: Byte,
) : Function2<Any?, Any?, Any?> {
    override fun invoke(composer: Any?, changedArg: Any?): Any? {
        check(kind.toInt() == 1) { "kind $kind" }
        updateAnimationState(transition as pi2, state as oi2, initialValue, targetValue, spec as AnimSpec, composer as Composer,
            BaseSupport.updateChangedFlags(changed or 1))
        return Unit
    }
}

/** InfiniteRepeatableSpec */
class InfiniteRepeatableSpec(@JvmField val a: AnimSpec)

/** InfiniteTransition: the animations of it that are in the composition. */
class InfiniteTransition {
    @JvmField val animations = ArrayList<InfiniteAnimationState>()
}

/** InfiniteTransition's animation: `a` initial, `b` target, `c` spec; `value` starts at the initial value. */
class InfiniteAnimationState(@JvmField val transition: InfiniteTransition, @JvmField var a: Any?, @JvmField var b: Any?, @JvmField var c: InfiniteRepeatableSpec) {
    @JvmField val value = mutableStateOf(a)

    /** updateValues */
    fun d(initial: Any?, target: Any?, spec: InfiniteRepeatableSpec) {
        a = initial
        b = target
        c = spec
        value.value = initial
    }
}

/** Merged no-argument lambdas; kind 1 brings an infinite animation to new initial and target values. */
class o6(
    private val initial: Any?, private val animation: InfiniteAnimationState, private val target: Any?, private val spec: InfiniteRepeatableSpec,
    private val kind: Byte,
) : Function0<Any?> {
    override fun invoke(): Any? {
        check(kind.toInt() == 1) { "kind $kind" }
        if (initial != animation.a || target != animation.b) animation.d(initial, target, spec)
        return Unit
    }
}

/** Merged lambdas; kind 20 keeps an infinite animation in its transition while it is in the composition. */
class f(private val transition: InfiniteTransition, private val animation: InfiniteAnimationState, private val kind: Byte) : Function1<Any?, Any?> {
    override fun invoke(scope: Any?): Any? {
        check(kind.toInt() == 20) { "kind $kind" }
        transition.animations.add(animation)
        return DisposableScope.onDispose { transition.animations.remove(animation) }
    }
}
