// Plain stand-in for the Flutter engine's method channel (a host, not rebuilt): it holds the
// channel's CallHandler and passes each call that the Dart side sends to it.
package channel

import message.ChannelCall
import reply.ChannelResult

class MethodChannel(val name: String) {
    private var handler: CallHandler? = null

    fun setMethodCallHandler(handler: CallHandler?) {
        this.handler = handler
    }

    /** Delivers a call from the Dart side; with no handler set the call is not implemented. */
    fun invokeMethod(call: ChannelCall, result: ChannelResult) {
        handler?.onMethodCall(call, result) ?: result.notImplemented()
    }
}
