package com.github.torlevel.naraeaudiorecorder.ffmpeg

import com.github.torlevel.naraeaudiorecorder.recorder.AudioRecorder
import com.github.torlevel.naraeaudiorecorder.writer.RecordWriter
import java.io.File

/**
 * Chooses the recorder that records PCM and converts it to the destination file on stop.
 */
class FFmpegRecordFinder {

    /**
     * Function: find
     * Description: the recorder writing [destFile] with [recordWriter]
     */
    fun find(destFile: File, recordWriter: RecordWriter): AudioRecorder =
        FFmpegAudioRecorder(destFile, recordWriter)
}
