// Stand-in for the media engine's consumer of parsed subtitle batches.
package util

fun interface ItemReceiver {
    fun accept(o: Any?)
}
