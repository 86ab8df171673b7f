// Stand-in for androidx.work.Data (not served on Maven Central): a worker's read-only input values.
package androidx.work

class Data(private val values: Map<String, Any?>) {
    fun getString(key: String): String? = values[key] as? String

    companion object {
        @JvmField
        val EMPTY = Data(emptyMap())
    }
}
