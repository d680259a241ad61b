/*
 * Checks MessageHandler.onResult, the reply side of the channels. Kind 5 turns a key channel's
 * JSON reply into a KeyEventResult, and kinds 23 to 28 and 40 turn a webview channel's reply into
 * a Result<Unit>, a ChannelError on failure. Each helper builds a handler, feeds it one reply and
 * returns what the completion callback received.
 */
package app.bridge

import keyboard.KeyEventResult

import org.json.JSONObject

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

import pigeon.ChannelError

@RunWith(RobolectricTestRunner::class)
class ReplyTest {
    /** Feeds a reply to a kind-5 handler, as the key channel does, and returns what it completed. */
    private fun keyReply(o: Any?): Boolean? {
        // Stays null if nothing completes, which assertEquals then reports against true or false.
        var handled: Boolean? = null
        // The kind-5 handler wraps a kind-0 handler holding the KeyEventResult, whose lambda
        // stores the handled flag.
        MessageHandler(5, MessageHandler(0, KeyEventResult { handled = it })).onResult(o)
        return handled
    }

    /** Feeds a reply to a handler of the given kind, as the webview channels do. */
    private fun channelReply(kind: Int, o: Any?): Result<Unit> {
        var result: Result<Unit>? = null
        // The lambda is the handler's payload; it stores whatever Result it is given.
        MessageHandler(kind, { reply: Result<Unit> -> result = reply }).onResult(o)
        // !! makes the test fail with a NullPointerException if the handler never completes.
        return result!!
    }

    @Test
    fun keyEventReplyCompletesWithHandled() {
        assertEquals(true, keyReply(JSONObject().put("handled", true)))
        assertEquals(false, keyReply(JSONObject().put("handled", false)))
    }

    @Test
    fun keyEventWithoutABooleanHandledIsNotHandled() {
        // A null reply and a non-boolean handled both complete with false instead of being
        // dropped.
        assertEquals(false, keyReply(null))
        assertEquals(false, keyReply(JSONObject().put("handled", "maybe")))
        // single shows exactly one of the two bad replies was logged under KeyEventChannel.
        assertTrue(ShadowLog.getLogsForTag("KeyEventChannel").single().msg.startsWith("Unable to unpack JSON message"))
    }

    @Test
    fun channelRepliesDecode() {
        for (kind in listOf(23, 24, 25, 26, 27, 28, 40)) {
            // A three-item list is a failure whose items become code, message and details, in that
            // order.
            val error = channelReply(kind, listOf("code", "message", "details")).exceptionOrNull() as ChannelError
            assertEquals(listOf("code", "message", "details"), listOf(error.code, error.message, error.details))
            // An empty list and a one-item list both count as success.
            assertTrue(channelReply(kind, emptyList<Any>()).isSuccess)
            assertTrue(channelReply(kind, listOf("one")).isSuccess)
        }
    }

    @Test
    fun nonListRepliesNameEachKindsChannel() {
        // Each kind maps to the channel name its failure message carries after the shared prefix.
        val channels = mapOf(
            23 to "PigeonInternalInstanceManager.removeStrongReference",
            24 to "AndroidMessage.pigeon_newInstance",
            25 to "Certificate.pigeon_newInstance",
            26 to "ClientCertRequest.pigeon_newInstance",
            27 to "ConsoleMessage.pigeon_newInstance",
            28 to "CookieManager.pigeon_newInstance",
            40 to "CustomViewCallback.pigeon_newInstance",
        )
        for ((kind, channel) in channels) {
            // Kind 24 gets a String and the rest get null, showing a non-list and a missing reply
            // end in the same error.
            val error = channelReply(kind, if (kind == 24) "reply" else null).exceptionOrNull() as ChannelError
            assertEquals("channel-error", error.code)
            assertEquals("Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.$channel'.", error.message)
            // The details are always an empty string here.
            assertEquals("", error.details)
        }
    }
}
