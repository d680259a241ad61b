// Stand-in for the webview plug-in's generated callback of a new-instance message.
package pigeon

fun interface ResultSink {
    fun submit(result: Result<Unit>)
}
