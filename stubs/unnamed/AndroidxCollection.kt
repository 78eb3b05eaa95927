// Stand-in for androidx.collection: MutableIntList and its throw helper.
package unnamed

/** MutableIntList: `a` the storage, `b` the size. */
class y61 @JvmOverloads constructor(capacity: Int = 16) {
    @JvmField var a = IntArray(capacity)
    @JvmField var b = 0

    fun a(value: Int): Boolean {
        if (b == a.size) a = a.copyOf(maxOf(b * 3 / 2, b + 1))
        a[b++] = value
        return true
    }

    fun c(index: Int): Int {
        if (index !in 0 until b) throw IndexOutOfBoundsException("Index $index must be in 0..${b - 1}")
        return a[index]
    }

    fun d(index: Int): Int {
        val old = c(index)
        a.copyInto(a, index, index + 1, b)
        b--
        return old
    }

    fun e(index: Int, value: Int): Int {
        val old = c(index)
        a[index] = value
        return old
    }
}

object dn1 {
    @JvmStatic fun g(message: String): Nothing = throw NoSuchElementException(message)
}
