package app.bridge

import collect.ListBuilder

import com.google.common.collect.ImmutableList

import extractor.CaptionReader

import java.io.ByteArrayInputStream
import java.io.DataInputStream

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

import subtitle.SubtitleWriter
import subtitle.TimedCues

import util.ByteReader

class CuesTest {
    @Test
    fun kind2EncodesEveryBatchAndWritesThosePastTheSeek() {
        val writer = SubtitleWriter().apply { seekTimeUs = 5_000_000 }
        val handler = MessageHandler(2, writer)
        handler.accept(TimedCues(3_000_000, 1_000_000, listOf("Eski")))
        handler.accept(TimedCues(5_500_000, 500_000, listOf("Yeni", "satır")))
        assertEquals(listOf(3_000_000L, 5_500_000L), writer.samples.map { it.timeUs })
        assertEquals(listOf(5_500_000L), writer.written.map { it.timeUs })
        DataInputStream(ByteArrayInputStream(writer.written.single().data)).run {
            assertEquals(listOf(500_000L, 2L, "Yeni", "satır"), listOf(readLong(), readInt().toLong(), readUTF(), readUTF()))
        }

        val unset = SubtitleWriter()
        MessageHandler(2, unset).accept(TimedCues(0, 1, listOf("Hepsi")))
        assertEquals(1, unset.written.size)
    }

    @Test
    fun otherKindsGatherBatchesInOrder() {
        val builder: ListBuilder = ImmutableList.builder()
        val first = TimedCues(0, 1, listOf("a"))
        val second = TimedCues(1, 1, listOf("b"))
        MessageHandler(3, builder).run { accept(first); accept(second) }
        assertEquals(listOf(first, second), builder.build())
    }

    private val ccData = byteArrayOf(0x42, 0xFF.toByte(), 0xFC.toByte(), 0x94.toByte(), 0x2C, 0xFD.toByte(), 0x80.toByte(), 0x80.toByte())

    @Test
    fun kind19ParsesCaptionSeiIntoEveryOutput() {
        val caption = byteArrayOf(0xB5.toByte(), 0x00, 0x31, 'G'.code.toByte(), 'A'.code.toByte(), '9'.code.toByte(), '4'.code.toByte(), 3) + ccData + 0xFF.toByte()
        // A type-5 message of 300 bytes (0xFF + 45), then a type-4 message without the caption
        // header, then the caption message and the trailing byte.
        val sei = byteArrayOf(5, 0xFF.toByte(), 45) + ByteArray(300) +
            byteArrayOf(4, 8) + ByteArray(8) +
            byteArrayOf(4, caption.size.toByte()) + caption + 0x80.toByte()
        val reader = CaptionReader(listOf(SubtitleWriter(), SubtitleWriter()))
        MessageHandler(19, reader).enqueue(42, ByteReader(sei))
        for (output in reader.outputs) {
            assertEquals(listOf(42L), output.written.map { it.timeUs })
            assertArrayEquals(ccData.copyOfRange(2, 8), output.written.single().data)
        }
    }

    @Test
    fun otherKindsParseCcDataOnlyWhenFlagged() {
        val reader = CaptionReader(listOf(SubtitleWriter()))
        MessageHandler(0, reader).enqueue(7, ByteReader(ccData))
        assertArrayEquals(ccData.copyOfRange(2, 8), reader.outputs.single().written.single().data)
        MessageHandler(0, reader).enqueue(8, ByteReader(byteArrayOf(0x02) + ccData.copyOfRange(1, 8)))
        assertEquals(1, reader.outputs.single().written.size)
    }
}
