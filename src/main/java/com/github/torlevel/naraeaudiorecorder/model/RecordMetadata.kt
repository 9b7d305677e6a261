package com.github.torlevel.naraeaudiorecorder.model

import java.io.File

/**
 * What is read back from a recorded file; [duration] in milliseconds.
 */
data class RecordMetadata(val file: File, val duration: Long, val size: Long)
