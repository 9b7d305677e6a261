package com.github.torlevel.naraeaudiorecorder.chunk

import kotlin.math.abs
import kotlin.math.max

/**
 * One read of 16-bit little-endian PCM from the AudioRecord.
 */
class AudioChunk(val bytes: ByteArray, val readCount: Int) {

    /**
     * Function: getMaxAmplitude
     * Description: the largest absolute sample value in this chunk (0..32768)
     */
    fun getMaxAmplitude(): Int {
        // An empty chunk gives 0.
        var amplitude = 0
        for (i in 0 until readCount / 2) {
            // The low byte is masked to 0..255 and the high byte keeps its sign. A trailing odd
            // byte is skipped. abs(-32768) is why the range ends at 32768.
            val sample = (bytes[2 * i].toInt() and 0xFF) or (bytes[2 * i + 1].toInt() shl 8)
            amplitude = max(amplitude, abs(sample.toShort().toInt()))
        }
        return amplitude
    }
}
