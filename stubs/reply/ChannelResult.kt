// Stand-in for the Flutter embedding's method-call result, handed in by the engine with each call.
package reply

interface ChannelResult {
    fun success(result: Any?)
    fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
    fun notImplemented()
}
