// Stand-in for the webview plug-in's generated callback of a call that returns nothing.
package pigeon

fun interface UnitCallback {
    fun resolve(result: Result<Unit>)
}
