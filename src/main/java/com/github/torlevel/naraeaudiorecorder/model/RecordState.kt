package com.github.torlevel.naraeaudiorecorder.model

/**
 * States reported to NaraeAudioRecorder.onRecordStateChangeListener.
 */
enum class RecordState {
    /**
     * START follows a start on a created recorder, STOP follows its stop.
     */
    START, STOP
}
