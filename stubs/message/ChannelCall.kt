// Stand-in for the Flutter embedding's method call: a method name and its named arguments.
package message

class ChannelCall(val method: String, private val arguments: Map<String, Any?> = emptyMap()) {
    fun argument(key: String): Any? = arguments[key]
}
