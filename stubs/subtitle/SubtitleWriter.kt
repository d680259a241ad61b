// Stand-in for the media engine's subtitle track writer: keeps every sample, and writes samples to
// its output, the list written.
package subtitle

import androidx.media3.common.C

class SubtitleWriter {
    val samples = mutableListOf<SubtitleSample>()

    /** The position sought to; unset means no seek. */
    var seekTimeUs = C.TIME_UNSET

    val written = mutableListOf<SubtitleSample>()

    fun writeSample(sample: SubtitleSample) {
        written.add(sample)
    }
}
