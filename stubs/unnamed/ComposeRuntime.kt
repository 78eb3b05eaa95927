// Stand-in for the Compose runtime: the composer interface, snapshots and state records, and the
// opaque runtime values. The composer here never skips, so changed flags pass through unchanged.
package unnamed

/** Composer: whether a restartable group must run its body, and skipping it when it need not. */
interface ComposerHandle {
    fun shouldExecute(parametersChanged: Int, flags: Boolean): Boolean

    fun skipToGroupEnd()
}

open class BaseSupport {
    companion object {
        @JvmStatic fun updateChangedFlags(flags: Int): Int = flags

        /** A composable with a main and a fallback slot: both are composed, in that order. */
        @Suppress("UNUSED_PARAMETER")
        @JvmStatic fun renderLayout(
            modifier: UiModifier?, main: Function2<Any?, Any?, Any?>, fallback: Function2<Any?, Any?, Any?>?,
            palette: Palette?, seed: Long, start: Long, end: Long, mask: Long, clip: ClipShape?,
            composer: ComposerHandle, changed: Int,
        ) {
            main.invoke(composer, changed)
            fallback?.invoke(composer, changed)
        }
    }
}

class Snapshot(val id: Long)

object Snapshots {
    @JvmField var global = Snapshot(1)

    @JvmStatic fun current(): Snapshot = global
}

/** A snapshot state record stamped with the id of the snapshot that made it. */
abstract class TimedRecord(@JvmField var snapshotId: Long) {
    abstract fun createAt(timestamp: Long): TimedRecord

    abstract fun createDefault(): TimedRecord

    abstract fun copyFrom(other: TimedRecord)
}

/** The composer's empty-slot sentinel. */
class DefaultValue

class CallbackHolder(@JvmField val value: Any?)

interface ValueBinding

interface ValueProvider

interface ProvidedValue

interface PayloadValue
