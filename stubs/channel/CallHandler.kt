// Stand-in for the Flutter embedding's method-call handler: answers calls sent over a method channel.
package channel

import message.ChannelCall
import reply.ChannelResult

interface CallHandler {
    fun onMethodCall(call: ChannelCall, result: ChannelResult)
}
