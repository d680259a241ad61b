// Stand-in for the Flutter embedding's key-event response: told whether the framework handled the key.
package keyboard

fun interface KeyEventResult {
    fun complete(handled: Boolean)
}
