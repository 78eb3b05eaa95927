package unnamed

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector that forwards values to [delegate], handled according to [mode]:
 *  - [MODE_RESULT]: unwraps a store state, emitting its data or throwing its error
 *  - [MODE_RESET]: drops null values
 *  - otherwise: wraps a list before emitting it
 */
class SuspendInvoker(
    val delegate: FlowCollector<Any?>,
    val mode: Byte,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        when (mode) {
            // Emit the data of the state, or fail on a state that carries no data.
            MODE_RESULT -> {
                // The cast throws ClassCastException for any value that is not a StoreState; an error
                // state rethrows its own exception to this collector.
                when (val state = value as StoreState) {
                    is StoreReadError -> throw state.b
                    is StoreData -> delegate.emit(state.b)
                    is StoreFinal, is StoreUninitialized, is StoreUnknown ->
                        error("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                }
            }

            // Only non-null values are passed on.
            MODE_RESET -> {
                if (value != null) delegate.emit(value)
            }

            // Wrap the list before passing it on.
            else -> {
                // Every mode except the two constants lands here, so value must be a List or the
                // cast throws.
                val parts = value as List<*>
                delegate.emit(xb0(vo(parts, 0.toByte()), true, n8.j))
            }
        }
    }

    companion object {
        const val MODE_RESULT = 0.toByte()
        const val MODE_RESET = 1.toByte()
    }
}
