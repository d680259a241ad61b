// Stand-in for the Flutter embedding's binary-messenger reply: receives a channel's decoded reply.
package channel

fun interface ReplyHandler {
    fun onResult(reply: Any?)
}
