// Stand-in for the media engine's consumer of time-stamped caption bytes.
package timed

import util.ByteReader

fun interface TimedDataConsumer {
    fun enqueue(time: Long, callback: ByteReader)
}
