package com.github.torlevel.naraeaudiorecorder.writer

import com.github.torlevel.naraeaudiorecorder.source.AudioSource

import java.io.IOException
import java.io.OutputStream

/**
 * Writes audio from audioSource to an OutputStream; startRecording may throw IOException, so
 * callers handle failure when the stream cannot be written.
 */
interface RecordWriter {

    /**
     * Property: audioSource
     * Description: AudioSource to record
     */
    val audioSource: AudioSource

    /**
     * Function: startRecording
     * Description: start recording with [outputStream]
     */
    @Throws(IOException::class)
    fun startRecording(outputStream: OutputStream)

    /**
     * Function: stopRecording
     * Description: stop recording
     */
    fun stopRecording()
}
