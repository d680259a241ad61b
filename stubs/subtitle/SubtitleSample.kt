// Stand-in for the media engine's encoded subtitle sample: its start time in µs and its bytes.
package subtitle

class SubtitleSample(val timeUs: Long, val data: ByteArray)
