package com.github.torlevel.naraeaudiorecorder.recorder

/**
 * Records to a destination file; made by a record finder.
 */
interface AudioRecorder {

    /**
     * Function: startRecording
     * Description: start recording in the background
     */
    fun startRecording()

    /**
     * Function: stopRecording
     * Description: stop recording; the destination file is complete on return
     */
    fun stopRecording()
}
