package com.github.torlevel.naraeaudiorecorder.ffmpeg.model

/**
 * States of the conversion from recorded PCM to the destination file.
 */
enum class FFmpegConvertState {
    /**
     * START comes first, then exactly one of SUCCESS or FAILURE.
     */
    START, SUCCESS, FAILURE
}
