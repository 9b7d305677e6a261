package com.github.torlevel.naraeaudiorecorder.config

import android.media.AudioFormat
import android.media.MediaRecorder

/**
 * Settings of the AudioRecord; samples are always 16-bit PCM.
 */
class AudioRecordConfig(val audioSource: Int, val audioChannel: Int, val frequency: Int) {

    /**
     * Property: channelCount
     * Description: 2 for stereo input, else 1
     */
    val channelCount: Int
        get() = if (audioChannel == AudioFormat.CHANNEL_IN_STEREO) 2 else 1

    /**
     * Property: bytesPerSecond
     * Description: PCM bytes made by one second of recording
     */
    val bytesPerSecond: Int
        get() = frequency * channelCount * 2

    /**
     * With the default config: 44100 × 1 channel × 2 bytes = 88,200 bytes per second, so every
     * second of recording adds 88,200 bytes of PCM.
     */
    companion object {
        /**
         * Function: defaultConfig
         * Description: microphone, mono, 44.1 kHz
         */
        @JvmStatic
        fun defaultConfig() = AudioRecordConfig(MediaRecorder.AudioSource.MIC, AudioFormat.CHANNEL_IN_MONO, 44100)
    }
}
