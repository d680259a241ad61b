// Stand-in for the media engine's byte cursor over caption bytes.
package util

class ByteReader(private val data: ByteArray) {
    var position = 0

    fun bytesLeft() = data.size - position

    fun readUnsignedByte() = data[position++].toInt() and 0xFF

    fun readBytes(count: Int): ByteArray = data.copyOfRange(position, position + count).also { position += count }
}
