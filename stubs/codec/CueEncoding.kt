// Stand-in for the media engine's cue encoder: serialises a batch's duration, then its cues' texts.
package codec

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream

object CueEncoding {
    fun encode(durationUs: Long, cues: List<String>): ByteArray {
        val bytes = ByteArrayOutputStream()
        DataOutputStream(bytes).use { out ->
            out.writeLong(durationUs)
            out.writeInt(cues.size)
            cues.forEach(out::writeUTF)
        }
        return bytes.toByteArray()
    }
}
