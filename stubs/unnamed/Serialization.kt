// Stand-in for kotlinx.serialization's SerialDescriptor under the shrunk build's member names.
package unnamed

interface u02 {
    /** serialName */
    fun b(): String

    /** kind */
    fun c(): Any?

    /** elementsCount */
    fun d(): Int

    /** getElementName */
    fun e(index: Int): String

    /** getElementDescriptor */
    fun i(index: Int): u02
}
