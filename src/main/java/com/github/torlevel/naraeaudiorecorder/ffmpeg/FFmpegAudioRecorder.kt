package com.github.torlevel.naraeaudiorecorder.ffmpeg

import android.content.Context
import android.util.Log
import com.github.torlevel.naraeaudiorecorder.ffmpeg.model.FFmpegConvertState
import com.github.torlevel.naraeaudiorecorder.recorder.AudioRecorder
import com.github.torlevel.naraeaudiorecorder.writer.RecordWriter
import de.sciss.jump3r.lowlevel.LameEncoder
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import javax.sound.sampled.AudioFormat

/**
 * Records PCM to a temporary file on a background thread; on stop the PCM is encoded to MP3 in
 * destFile (jump3r, the Java port of LAME) before stopRecording returns.
 */
class FFmpegAudioRecorder(private val destFile: File, private val recordWriter: RecordWriter) : AudioRecorder {

    /**
     * Property: context
     * Description: its cache dir holds the temporary PCM (else destFile's dir)
     */
    var context: Context? = null

    /**
     * Property: onConvertStateChangeListener
     * Description: told START, then SUCCESS or FAILURE, on the thread calling stopRecording
     */
    var onConvertStateChangeListener: ((FFmpegConvertState) -> Unit)? = null

    /**
     * This is non-null only between start and stop, so stopRecording without a start does nothing.
     */
    private var pcmFile: File? = null
    private var thread: Thread? = null

    override fun startRecording() {
        // With no context and a destFile without a parent, parentFile is null and the PCM path is
        // relative.
        val pcm = File(context?.cacheDir ?: destFile.parentFile, destFile.name + ".pcm")
        // Opened on the calling thread, so a failure to open throws from startRecording before any
        // thread starts.
        val output = BufferedOutputStream(FileOutputStream(pcm))
        pcmFile = pcm
        thread = Thread {
            try {
                // use closes and flushes the stream when the writer returns, so after join the PCM
                // file is complete.
                output.use { recordWriter.startRecording(it) }
            } catch (e: Exception) {
                Log.e(TAG, "recording failed", e)
            }
        }.apply { start() }
    }

    override fun stopRecording() {
        val pcm = pcmFile ?: return
        pcmFile = null
        // The writer is stopped first, then joined, so the PCM is closed before it is read.
        recordWriter.stopRecording()
        thread?.join()
        onConvertStateChangeListener?.invoke(FFmpegConvertState.START)
        val state = try {
            convert(pcm)
            FFmpegConvertState.SUCCESS
        } catch (e: Exception) {
            Log.e(TAG, "conversion failed", e)
            FFmpegConvertState.FAILURE
        }
        // The temporary PCM is deleted after success and after failure alike.
        pcm.delete()
        onConvertStateChangeListener?.invoke(state)
    }

    private fun convert(pcm: File) {
        val config = recordWriter.audioSource.audioRecordConfig
        // 16-bit signed little-endian (bigEndian false), matching the byte order AudioChunk reads.
        val encoder = LameEncoder(AudioFormat(config.frequency.toFloat(), 16, config.channelCount, true, false),
            BITRATE, LameEncoder.CHANNEL_MODE_AUTO, LameEncoder.QUALITY_MIDDLE, false)
        val data = pcm.readBytes()
        val mp3 = ByteArray(encoder.getMP3BufferSize())
        FileOutputStream(destFile).use { out ->
            var offset = 0
            while (offset < data.size) {
                // The PCM goes in slices no larger than the encoder's PCM buffer. The last slice
                // may be shorter.
                val length = minOf(encoder.getPCMBufferSize(), data.size - offset)
                out.write(mp3, 0, encoder.encodeBuffer(data, offset, length, mp3))
                offset += length
            }
            // encodeFinish writes out the frames still held by the encoder.
            out.write(mp3, 0, encoder.encodeFinish(mp3))
        }
        encoder.close()
    }

    companion object {
        private const val TAG = "FFmpegAudioRecorder"

        /**
         * Property: BITRATE
         * Description: constant MP3 bitrate in kbit/s, i.e. bits per millisecond
         */
        const val BITRATE = 64
    }
}
