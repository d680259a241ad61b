// Stand-in for the media engine's listener event: applies itself to the listener handed in.
package util

fun interface ItemCallback {
    fun configure(o: Any?)
}
