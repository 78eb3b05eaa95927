// Stand-in for Compose ui, foundation and material: modifiers, nodes, layout ordering keys and the
// composables that the shrunk lambdas call. The renderer is a plain stand-in: a composable composes
// the slots it is given and draws nothing else.
package unnamed

interface UiModifier

interface AlignmentValue

interface ClipShape

interface ContentHandler

interface ContentScope

interface ContentState

interface Palette

interface MatchedItem

enum class LayoutOrientation { Vertical, Horizontal }

/** Modifier.Node. */
abstract class UiNodeBase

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
