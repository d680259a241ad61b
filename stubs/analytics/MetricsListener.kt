// Stand-in for the media engine's playback metrics listener: the totals and errors events update.
package analytics

import player.PlaybackError

class MetricsListener {
    var pendingError: PlaybackError? = null
    var totalLoadTimeMs = 0L
    var totalBytesLoaded = 0L
    var ioErrorType = 0
}
