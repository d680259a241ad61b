package app.bridge

import analytics.EventContext
import analytics.MetricsListener

import engine.BandwidthSample
import engine.PlayerEvents

import java.io.IOException

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

import player.CommandSet
import player.MediaDetails
import player.PlaybackError
import player.PlayerListener
import player.TrackInfo

import source.LoadData

import text.CueSet

import upstream.LoadEvent

class PlayerEventsTest {
    /** Records each event the listener is given. */
    private class Recorder : PlayerListener {
        val events = mutableListOf<Any>()
        override fun onMediaDetailsChanged(details: MediaDetails) { events.add(details) }
        override fun onCommandsChanged(commands: CommandSet) { events.add(commands) }
        override fun onCueSet(cueSet: CueSet) { events.add(cueSet) }
        override fun onTracksChanged(tracks: TrackInfo) { events.add(tracks) }
        override fun onCueList(cues: List<String>) { events.add(cues) }
    }

    @Test
    fun playerEventsReplayOntoTheListener() {
        val details = MediaDetails()
        val commands = CommandSet()
        val cueSet = CueSet()
        val tracks = TrackInfo()
        val cues = listOf("Merhaba")
        val recorder = Recorder()
        listOf(7 to details, 8 to commands, 9 to cueSet, 11 to tracks, 12 to cues)
            .forEach { (kind, payload) -> MessageHandler(null, payload, kind).configure(recorder) }
        assertEquals(listOf(details, commands, cueSet, tracks, cues), recorder.events)
    }

    @Test
    fun ownersMediaDetailsAreReadWhenConfigureRuns() {
        val player = PlayerEvents.Player(MediaDetails())
        val handler = MessageHandler(10, PlayerEvents(player))
        val later = MediaDetails()
        player.mediaDetails = later
        val recorder = Recorder()
        handler.configure(recorder)
        assertSame(later, recorder.events.single())
    }

    @Test
    fun metricsEventsUpdateTheListener() {
        val metrics = MetricsListener()
        val second = PlaybackError()
        MessageHandler(14, PlaybackError()).configure(metrics)
        MessageHandler(14, second).configure(metrics)
        assertSame(second, metrics.pendingError)

        MessageHandler(15, BandwidthSample(100, 2000)).configure(metrics)
        MessageHandler(15, BandwidthSample(50, 500)).configure(metrics)
        assertEquals(150L, metrics.totalLoadTimeMs)
        assertEquals(2500L, metrics.totalBytesLoaded)

        MessageHandler(EventContext(), LoadEvent(), LoadData(2), IOException(), false).configure(metrics)
        assertEquals(2, metrics.ioErrorType)
    }

    @Test
    fun kind17AndUnlistedKindsChangeNothing() {
        val metrics = MetricsListener()
        MessageHandler(EventContext(), LoadData(3), 1234L).configure(metrics)
        MessageHandler(99, BandwidthSample(100, 2000)).configure(metrics)
        assertEquals("null 0 0 0", metrics.run { "$pendingError $totalLoadTimeMs $totalBytesLoaded $ioErrorType" })
    }
}
