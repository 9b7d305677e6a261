/*
 * Opens the device AudioRecord with the settings in AudioRecordConfig, always as 16-bit PCM, sized
 * to the smallest buffer the platform reports for those settings.
 */
package com.github.torlevel.naraeaudiorecorder.source

import android.media.AudioFormat
import android.media.AudioRecord
import com.github.torlevel.naraeaudiorecorder.config.AudioRecordConfig

/**
 * AudioSource on the device's AudioRecord with the minimum buffer it allows.
 */
class DefaultAudioSource(override val audioRecordConfig: AudioRecordConfig) : AudioSource {

    /**
     * Fixed when the source is built, and it is also the byte count each read asks for.
     */
    override val bufferSize: Int = AudioRecord.getMinBufferSize(audioRecordConfig.frequency,
        audioRecordConfig.audioChannel, AudioFormat.ENCODING_PCM_16BIT)

    override fun preparedToRecord(): AudioRecord {
        val audioRecord = AudioRecord(audioRecordConfig.audioSource, audioRecordConfig.frequency,
            audioRecordConfig.audioChannel, AudioFormat.ENCODING_PCM_16BIT, bufferSize)
        // Recording has already started on return, so the caller can read at once.
        audioRecord.startRecording()
        return audioRecord
    }

    override fun release(audioRecord: AudioRecord) {
        audioRecord.stop()
        audioRecord.release()
    }
}
