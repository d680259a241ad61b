// Stand-in for the media engine's playback metrics listener: the totals and errors events update.
package analytics

import androidx.media3.common.PlaybackException

class MetricsListener {
    var pendingError: PlaybackException? = null
    var totalLoadTimeMs = 0L
    var totalBytesLoaded = 0L
    var ioErrorType = 0
}
