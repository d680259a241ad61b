// Stand-in for the media engine's subtitle track writer: keeps every sample, and writes samples to
// its output, the list written.
package subtitle

class SubtitleWriter {
    val samples = mutableListOf<SubtitleSample>()

    /** The position sought to; the unset sentinel means no seek. */
    var seekTimeUs = -9223372036854775807L

    val written = mutableListOf<SubtitleSample>()

    fun writeSample(sample: SubtitleSample) {
        written.add(sample)
    }
}
