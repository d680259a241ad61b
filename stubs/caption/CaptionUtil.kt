// Stand-in for the media engine's caption parser: reads CTA-708 cc_data, alone or carried in
// H.264/H.265 SEI messages (ATSC A/53), and writes each run of cc bytes to every output.
package caption

import subtitle.SubtitleSample
import subtitle.SubtitleWriter
import util.ByteReader

object CaptionUtil {
    private const val PAYLOAD_TYPE_USER_DATA = 4
    private const val COUNTRY_CODE = 0xB5
    private const val PROVIDER_CODE = 0x0031
    private val USER_IDENTIFIER = "GA94".toByteArray()
    private const val USER_DATA_TYPE_CC = 3

    /** Reads SEI messages until only the trailing byte, or nothing, is left. */
    fun consumeSei(time: Long, reader: ByteReader, outputs: List<SubtitleWriter>) {
        while (reader.bytesLeft() > 1) {
            val type = readSeiValue(reader)
            val size = readSeiValue(reader)
            if (type < 0 || size < 0 || size > reader.bytesLeft()) return
            val end = reader.position + size
            if (type == PAYLOAD_TYPE_USER_DATA && size >= 8 &&
                reader.readUnsignedByte() == COUNTRY_CODE &&
                (reader.readUnsignedByte() shl 8 or reader.readUnsignedByte()) == PROVIDER_CODE &&
                reader.readBytes(4).contentEquals(USER_IDENTIFIER) &&
                reader.readUnsignedByte() == USER_DATA_TYPE_CC
            ) {
                consumeCcData(time, reader, outputs)
            }
            reader.position = end
        }
    }

    /** Reads cc_data: flags and cc_count, a reserved byte, then cc_count groups of 3 bytes. */
    fun consumeCcData(time: Long, reader: ByteReader, outputs: List<SubtitleWriter>) {
        if (reader.bytesLeft() < 2) return
        val flags = reader.readUnsignedByte()
        reader.readUnsignedByte()
        val size = (flags and 0x1F) * 3
        if (flags and 0x40 == 0 || size > reader.bytesLeft()) return
        val bytes = reader.readBytes(size)
        outputs.forEach { it.writeSample(SubtitleSample(time, bytes)) }
    }

    /** A value of SEI's header: the sum of any 0xFF bytes plus the first byte below 0xFF; -1 if cut off. */
    private fun readSeiValue(reader: ByteReader): Int {
        var value = 0
        while (reader.bytesLeft() > 0) {
            val b = reader.readUnsignedByte()
            value += b
            if (b != 0xFF) return value
        }
        return -1
    }
}
