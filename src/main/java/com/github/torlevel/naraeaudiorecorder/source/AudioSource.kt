package com.github.torlevel.naraeaudiorecorder.source

import android.media.AudioRecord
import com.github.torlevel.naraeaudiorecorder.config.AudioRecordConfig

/**
 * Makes the AudioRecord a RecordWriter reads from.
 */
interface AudioSource {

    /**
     * Property: audioRecordConfig
     * Description: settings of the recording
     */
    val audioRecordConfig: AudioRecordConfig

    /**
     * Property: bufferSize
     * Description: bytes asked of each read
     */
    val bufferSize: Int

    /**
     * Function: preparedToRecord
     * Description: a new AudioRecord, already recording
     */
    fun preparedToRecord(): AudioRecord

    /**
     * Function: release
     * Description: stop and release [audioRecord]
     */
    fun release(audioRecord: AudioRecord)
}
