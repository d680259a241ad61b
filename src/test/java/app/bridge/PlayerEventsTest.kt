/*
 * Checks MessageHandler.invoke, which replays a stored event onto a listener according to its
 * kind. Kinds 7, 8, 9, 11 and 12 call the matching Player.Listener method with the payload, kind
 * 10 reads the metadata from a PlayerEvents owner at call time, and kinds 14 and 15 update a
 * MetricsListener. Recorder keeps each callback argument so the asserts can check order and
 * identity, while MetricsListener's fields show what the metrics events changed.
 */
package app.bridge

import analytics.MetricsListener

import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup
import androidx.media3.exoplayer.source.MediaLoadData

import engine.BandwidthSample
import engine.PlayerEvents

import java.io.IOException

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith

import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayerEventsTest {
    /** Records each event the listener is given. */
    private class Recorder : Player.Listener {
        /**
         * Events are kept in call order as the arguments themselves, so assertSame can check
         * identity.
         */
        val events = mutableListOf<Any>()
        override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) { events.add(mediaMetadata) }
        override fun onAvailableCommandsChanged(availableCommands: Player.Commands) { events.add(availableCommands) }
        override fun onCues(cueGroup: CueGroup) { events.add(cueGroup) }
        override fun onTracksChanged(tracks: Tracks) { events.add(tracks) }
        /**
         * The deprecated list overload is recorded too, since kind 12 delivers a plain List of
         * Cue, apart from kind 9's CueGroup.
         */
        @Deprecated("") override fun onCues(cues: List<Cue>) { events.add(cues) }
    }

    /**
     * Only the title is set, enough to tell two metadata objects apart.
     */
    private fun metadata(title: String) = MediaMetadata.Builder().setTitle(title).build()

    /**
     * Each call makes a new PlaybackException, so assertSame can tell which one was kept.
     */
    private fun error() = PlaybackException(null, null, PlaybackException.ERROR_CODE_UNSPECIFIED)

    @Test
    fun playerEventsReplayOntoTheListener() {
        val metadata = metadata("Haberler")
        val commands = Player.Commands.Builder().add(Player.COMMAND_PLAY_PAUSE).build()
        val cueGroup = CueGroup.EMPTY_TIME_ZERO
        val tracks = Tracks.EMPTY
        val cues = listOf(Cue.Builder().setText("Merhaba").build())
        val recorder = Recorder()
        // Kind 10 is left out here because its payload is a PlayerEvents, not the event; it has
        // its own test below.
        listOf(7 to metadata, 8 to commands, 9 to cueGroup, 11 to tracks, 12 to cues)
            .forEach { (kind, payload) -> MessageHandler(null, payload, kind).invoke(recorder) }
        assertEquals(listOf(metadata, commands, cueGroup, tracks, cues), recorder.events)
    }

    @Test
    fun ownersMediaMetadataIsReadWhenInvokeRuns() {
        val player = PlayerEvents.Player(metadata("Önce"))
        // The handler holds the PlayerEvents, not the metadata the player had when it was built.
        val handler = MessageHandler(10, PlayerEvents(player))
        val later = metadata("Sonra")
        // The player changes after the handler is built and before invoke, so only a read at
        // invoke time can report later.
        player.mediaMetadata = later
        val recorder = Recorder()
        handler.invoke(recorder)
        assertSame(later, recorder.events.single())
    }

    @Test
    fun metricsEventsUpdateTheListener() {
        val metrics = MetricsListener()
        val second = error()
        // Two kind-14 errors in a row: the second replaces the first as pendingError.
        MessageHandler(14, error()).invoke(metrics)
        MessageHandler(14, second).invoke(metrics)
        assertSame(second, metrics.pendingError)

        // Kind 15 adds each sample to the totals: 100 + 50 = 150 ms and 2000 + 500 = 2500 bytes.
        MessageHandler(15, BandwidthSample(100, 2000)).invoke(metrics)
        MessageHandler(15, BandwidthSample(50, 500)).invoke(metrics)
        assertEquals(150L, metrics.totalLoadTimeMs)
        assertEquals(2500L, metrics.totalBytesLoaded)

        // The 2 given to MediaLoadData is what lands in ioErrorType.
        MessageHandler(null, null, MediaLoadData(2), IOException(), false).invoke(metrics)
        assertEquals(2, metrics.ioErrorType)
    }

    @Test
    fun kind17AndUnlistedKindsChangeNothing() {
        val metrics = MetricsListener()
        MessageHandler(null, MediaLoadData(3), 1234L).invoke(metrics)
        MessageHandler(99, BandwidthSample(100, 2000)).invoke(metrics)
        // One string checks all four fields still hold their starting values, so a change from
        // either handler fails it, even though kind 15 would have added this same sample.
        assertEquals("null 0 0 0", metrics.run { "$pendingError $totalLoadTimeMs $totalBytesLoaded $ioErrorType" })
    }
}
