// Stand-in for the media engine's batch of cues with timing; a cue is its text.
package subtitle

class TimedCues(val startTimeUs: Long, val durationUs: Long, val cues: List<String>) {
    val endTimeUs get() = startTimeUs + durationUs
}
