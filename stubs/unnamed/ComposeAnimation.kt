// Stand-in for Compose animation-core: animation specs, the two-way converter and vectors.
package unnamed

/** AnimationSpec: vectorized through a converter. */
interface AnimSpec {
    fun convert(converter: TypeConverter): VectorizedSpec
}

class TypeConverter(@JvmField val convertToVector: Function1<Any?, Any?>)

open class VectorValue

interface VectorizedSpec

class VectorizedSpring(
    @JvmField val dampingRatio: Float,
    @JvmField val stiffness: Float,
    @JvmField val visibilityThreshold: VectorValue?,
) : VectorizedSpec
