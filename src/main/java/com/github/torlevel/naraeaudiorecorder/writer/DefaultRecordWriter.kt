package com.github.torlevel.naraeaudiorecorder.writer

import android.os.Handler
import android.os.Looper
import com.github.torlevel.naraeaudiorecorder.chunk.AudioChunk
import com.github.torlevel.naraeaudiorecorder.source.AudioSource

import java.io.OutputStream

/**
 * Writes the PCM read from audioSource until stopRecording; the callbacks run on the main thread.
 */
class DefaultRecordWriter(
    override val audioSource: AudioSource,
    private val chunkAvailableCallback: ((AudioChunk) -> Unit)?,
    private val silentDetectedCallback: ((Long) -> Unit)?,
    private val timerCountCallback: ((Long, Long) -> Unit)?
) : RecordWriter {

    /**
     * Written by the thread calling stopRecording and read by the recording loop.
     */
    @Volatile
    private var stopped = false
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Function: startRecording
     * Description: read and write on the calling thread until stopRecording is called
     */
    override fun startRecording(outputStream: OutputStream) {
        val config = audioSource.audioRecordConfig
        val audioRecord = audioSource.preparedToRecord()
        val buffer = ByteArray(audioSource.bufferSize)
        val begin = System.nanoTime()
        var written = 0L
        var silentFrom = -1L
        var lastTick = 0L
        try {
            // stopped is never reset, so a second startRecording on this writer releases the
            // record without reading.
            while (!stopped) {
                val read = audioRecord.read(buffer, 0, buffer.size)
                // A negative count is an AudioRecord error code and ends the recording.
                if (read < 0) break
                outputStream.write(buffer, 0, read)
                written += read
                // Time of recorded audio, not wall time: 176,400 bytes at 88,200 bytes/s = 2,000
                // ms.
                val time = written * 1000 / config.bytesPerSecond
                // A copy is needed because the next read reuses buffer before the posted callback
                // runs.
                val chunk = AudioChunk(buffer.copyOf(read), read)
                chunkAvailableCallback?.let { handler.post { it(chunk) } }

                // Amplitude below 500 counts as silence. The first quiet chunk only marks the
                // start. After each 2,000 ms of unbroken silence, its length is reported and the
                // window restarts.
                if (chunk.getMaxAmplitude() >= SILENT_AMPLITUDE) {
                    silentFrom = -1
                } else if (silentFrom < 0) {
                    silentFrom = time
                } else if (time - silentFrom >= SILENT_TIME) {
                    val silentTime = time - silentFrom
                    silentFrom = time
                    silentDetectedCallback?.let { handler.post { it(silentTime) } }
                }
                // Ticks about once per second of recorded audio.
                if (time - lastTick >= 1000) {
                    lastTick = time
                    // no time limit is set, so the max time is -1
                    timerCountCallback?.let { handler.post { it(time, -1L) } }
                }
                // a source that returns faster than real time (no device) is held to the sample rate
                val ahead = time - (System.nanoTime() - begin) / 1000000
                // Example: 3,000 ms recorded after 2,800 ms of wall time sleeps 200 ms.
                if (ahead > 0) Thread.sleep(ahead)
            }
        } finally {
            // The AudioRecord is released even when a write throws.
            audioSource.release(audioRecord)
        }
    }

    override fun stopRecording() {
        stopped = true
    }

    companion object {
        private const val SILENT_AMPLITUDE = 500
        private const val SILENT_TIME = 2000L
    }
}
