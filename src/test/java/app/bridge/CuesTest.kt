/*
 * Exercises MessageHandler's caption and subtitle paths, where the first constructor argument is
 * the kind and the second the payload it works on. With kind 2 each accepted cue batch goes to a
 * SubtitleWriter, and other kinds add accepted batches to an ImmutableList builder. consume feeds
 * bytes to a CaptionReader, and Output records what the reader writes to each track so the asserts
 * can compare sample times and bytes.
 */
package app.bridge

import androidx.media3.common.DataReader
import androidx.media3.common.Format
import androidx.media3.common.text.Cue
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.extractor.TrackOutput
import androidx.media3.extractor.text.CueDecoder
import androidx.media3.extractor.text.CuesWithTiming

import com.google.common.collect.ImmutableList

import extractor.CaptionReader

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

import org.robolectric.RobolectricTestRunner

import subtitle.SubtitleWriter

@RunWith(RobolectricTestRunner::class)
class CuesTest {
    /**
     * Builds one CuesWithTiming with a plain text Cue per string, so a test can check the texts
     * after encoding and decoding.
     */
    private fun batch(startTimeUs: Long, durationUs: Long, vararg texts: String) =
        CuesWithTiming(texts.map { Cue.Builder().setText(it).build() }, startTimeUs, durationUs)

    @Test
    fun kind2EncodesEveryBatchAndWritesThosePastTheSeek() {
        // A seek at 5 s falls between the two batch starts, 3 s and 5.5 s, so the writer should
        // write only one of them.
        val writer = SubtitleWriter().apply { seekTimeUs = 5_000_000 }
        val handler = MessageHandler(2, writer)
        handler.accept(batch(3_000_000, 1_000_000, "Eski"))
        handler.accept(batch(5_500_000, 500_000, "Yeni", "satır"))
        // Every accepted batch reaches samples, in order, whatever the seek.
        assertEquals(listOf(3_000_000L, 5_500_000L), writer.samples.map { it.timeUs })
        // single fails unless exactly one sample was written, so the 3 s batch, which starts
        // before the seek, was kept out of written.
        val written = writer.written.single()
        // Decoding with media3's CueDecoder shows the written bytes carry the batch's start,
        // duration and every cue text, not just its time.
        val decoded = CueDecoder().decode(written.timeUs, written.data, 0, written.data.size)
        assertEquals(listOf(5_500_000L, 500_000L), listOf(decoded.startTimeUs, decoded.durationUs))
        assertEquals(listOf("Yeni", "satır"), decoded.cues.map { it.text.toString() })

        // With seekTimeUs left unset every batch is written, even one starting at 0.
        val unset = SubtitleWriter()
        MessageHandler(2, unset).accept(batch(0, 1, "Hepsi"))
        assertEquals(1, unset.written.size)
    }

    @Test
    fun otherKindsGatherBatchesInOrder() {
        // The builder keeps insertion order, so the assert checks both the order and that the same
        // batches were added.
        val builder = ImmutableList.builder<CuesWithTiming>()
        val first = batch(0, 1, "a")
        val second = batch(1, 1, "b")
        MessageHandler(3, builder).run { accept(first); accept(second) }
        assertEquals(listOf(first, second), builder.build())
    }

    /** Keeps each caption sample's time and bytes. */
    private class Output : TrackOutput {
        /**
         * Each entry pairs the time from sampleMetadata with the bytes from the latest sampleData
         * call.
         */
        val samples = mutableListOf<Pair<Long, ByteArray>>()
        private var data = ByteArray(0)
        override fun format(format: Format) {}
        /**
         * Any call to this DataReader overload fails the test, so passing asserts show the reader
         * wrote through the ParsableByteArray overload.
         */
        override fun sampleData(input: DataReader, length: Int, allowEndOfInput: Boolean, sampleDataPart: Int) = throw UnsupportedOperationException()
        override fun sampleData(data: ParsableByteArray, length: Int, sampleDataPart: Int) {
            // Copies length bytes into a fresh array, so a later sample cannot change bytes
            // already paired with an earlier time.
            this.data = ByteArray(length).also { data.readBytes(it, 0, length) }
        }
        /**
         * Only the time is kept; flags, size, offset and crypto data are ignored.
         */
        override fun sampleMetadata(timeUs: Long, flags: Int, size: Int, offset: Int, cryptoData: TrackOutput.CryptoData?) {
            samples.add(timeUs to data)
        }
    }

    /**
     * Shared by both caption tests, which expect the six bytes from index 2 on as the sample.
     */
    private val ccData = byteArrayOf(0x42, 0xFF.toByte(), 0xFC.toByte(), 0x94.toByte(), 0x2C, 0xFD.toByte(), 0x80.toByte(), 0x80.toByte())

    @Test
    fun kind19ParsesCaptionSeiIntoEveryOutput() {
        // caption.size, 17 here (eight prefix bytes, ccData and one more byte), becomes its
        // message's length byte below.
        val caption = byteArrayOf(0xB5.toByte(), 0x00, 0x31, 'G'.code.toByte(), 'A'.code.toByte(), '9'.code.toByte(), '4'.code.toByte(), 3) + ccData + 0xFF.toByte()
        // A type-5 message of 300 bytes (0xFF + 45), then a type-4 message without the caption
        // header, then the caption message and the trailing byte.
        val sei = byteArrayOf(5, 0xFF.toByte(), 45) + ByteArray(300) +
            byteArrayOf(4, 8) + ByteArray(8) +
            byteArrayOf(4, caption.size.toByte()) + caption + 0x80.toByte()
        // Two outputs show the reader sends the same sample to every TrackOutput it holds.
        val outputs = arrayOf(Output(), Output())
        // 42 is the sample time handed to consume, which each output must report.
        MessageHandler(19, CaptionReader(arrayOf(*outputs))).consume(42, ParsableByteArray(sei))
        for (output in outputs) {
            // single also shows the type-5 and type-4 messages ahead of the caption gave no
            // sample.
            assertEquals(42L, output.samples.single().first)
            assertArrayEquals(ccData.copyOfRange(2, 8), output.samples.single().second)
        }
    }

    @Test
    fun otherKindsParseCcDataOnlyWhenFlagged() {
        val output = Output()
        val reader = CaptionReader(arrayOf(output))
        // With a kind other than 19 the bytes go to the reader as cc data themselves, with no SEI
        // framing.
        MessageHandler(0, reader).consume(7, ParsableByteArray(ccData))
        assertArrayEquals(ccData.copyOfRange(2, 8), output.samples.single().second)
        // Same bytes but the first, now 0x02; the count staying at 1 shows this first byte stops
        // parsing, and that one reader can serve several handlers.
        MessageHandler(0, reader).consume(8, ParsableByteArray(byteArrayOf(0x02) + ccData.copyOfRange(1, 8)))
        assertEquals(1, output.samples.size)
    }
}
