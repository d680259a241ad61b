// Stand-in for the webview plug-in's generated channel error: a failure reply's code, message and details.
package pigeon

class ChannelError(val code: String, override val message: String?, val details: Any?) : Throwable(message)
