package com.github.torlevel.naraeaudiorecorder

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.media.MediaMetadataRetriever
import android.util.Log
import androidx.core.app.ActivityCompat
import com.github.torlevel.naraeaudiorecorder.chunk.AudioChunk
import com.github.torlevel.naraeaudiorecorder.config.AudioRecordConfig
import com.github.torlevel.naraeaudiorecorder.ffmpeg.FFmpegAudioRecorder
import com.github.torlevel.naraeaudiorecorder.ffmpeg.FFmpegRecordFinder
import com.github.torlevel.naraeaudiorecorder.model.RecordMetadata
import com.github.torlevel.naraeaudiorecorder.model.RecordState
import com.github.torlevel.naraeaudiorecorder.recorder.AudioRecorder
import com.github.torlevel.naraeaudiorecorder.source.AudioSource
import com.github.torlevel.naraeaudiorecorder.source.DefaultAudioSource
import com.github.torlevel.naraeaudiorecorder.writer.DefaultRecordWriter
import java.io.File

/**
 * Entry point: create a recorder for a file, start and stop it, read the file's metadata back.
 */
class NaraeAudioRecorder {

    /**
     * Property: audioRecorder
     * Description: the recorder made by the last create, until it is stopped
     */
    var audioRecorder: AudioRecorder? = null
        /**
         * Only create sets this, and stopRecording clears it. Without a new create, start and stop
         * do nothing.
         */
        private set

    /**
     * Property: onRecordStateChangeListener
     * Description: told START and STOP
     */
    var onRecordStateChangeListener: ((RecordState) -> Unit)? = null

    /**
     * Copied from the settings by create. It only decides whether state changes are logged.
     */
    private var debugMode = false

    /**
     * What create's block sets; destFile is required.
     */
    class RecordSettings {
        var destFile: File? = null
        var recordConfig: AudioRecordConfig = AudioRecordConfig.defaultConfig()
        var audioSource: AudioSource? = null
        var chunkAvailableCallback: ((AudioChunk) -> Unit)? = null
        var silentDetectedCallback: ((Long) -> Unit)? = null
        var timerCountCallback: ((Long, Long) -> Unit)? = null
        var debugMode = false
    }

    /**
     * Function: checkPermission
     * Description: asks [activity] for the recording and storage permissions not yet granted
     */
    fun checkPermission(activity: Activity) {
        // Only permissions not yet granted are asked for. When all are granted, no dialog appears.
        val missing = PERMISSIONS.filter {
            ActivityCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isNotEmpty()) ActivityCompat.requestPermissions(activity, missing.toTypedArray(), REQUEST_PERMISSIONS)
    }

    /**
     * Function: create
     * Description: makes [audioRecorder] through [finder] with the settings [block] sets
     */
    fun create(finder: Class<FFmpegRecordFinder>, block: RecordSettings.() -> Unit) {
        val settings = RecordSettings().apply(block)
        // Without an audioSource, a DefaultAudioSource is built from recordConfig. When a source
        // is given, recordConfig is not read; the source's own config applies.
        val writer = DefaultRecordWriter(settings.audioSource ?: DefaultAudioSource(settings.recordConfig),
            settings.chunkAvailableCallback, settings.silentDetectedCallback, settings.timerCountCallback)
        // The finder class needs a public no-argument constructor. A null destFile throws
        // IllegalArgumentException before audioRecorder or debugMode change.
        audioRecorder = finder.getDeclaredConstructor().newInstance().find(requireNotNull(settings.destFile) { "destFile" }, writer)
        debugMode = settings.debugMode
    }

    /**
     * With no recorder, nothing starts and no START is reported.
     */
    fun startRecording() {
        val recorder = audioRecorder ?: return
        recorder.startRecording()
        changeState(RecordState.START)
    }

    /**
     * Function: stopRecording
     * Description: stops the recording; the file is complete on return
     */
    fun stopRecording() {
        val recorder = audioRecorder ?: return
        // Cleared before stopping, so a repeated or reentrant call returns at once instead of
        // stopping twice.
        audioRecorder = null
        // This blocks until the recording thread ends and the file is written, so STOP is reported
        // after the file is complete.
        recorder.stopRecording()
        changeState(RecordState.STOP)
    }

    /**
     * Function: retrieveMetadata
     * Description: duration (ms) and size of [file], or null when it does not exist
     */
    fun retrieveMetadata(file: File): RecordMetadata? {
        if (!file.exists()) return null
        val retriever = MediaMetadataRetriever()
        // The duration is null when the retriever cannot read the file or finds no duration key.
        // The size then gives it instead: 80,000 bytes × 8 / 64 = 10,000 ms.
        val duration = try {
            retriever.setDataSource(file.path)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong()
        } catch (e: RuntimeException) {
            null
        } finally {
            retriever.release()
        }
        // without a media decoder the duration follows from the constant MP3 bitrate
        return RecordMetadata(file, duration ?: file.length() * 8 / FFmpegAudioRecorder.BITRATE, file.length())
    }

    /**
     * Runs the listener on the thread that called start or stop; logging happens only in debug
     * mode.
     */
    private fun changeState(state: RecordState) {
        if (debugMode) Log.d(TAG, "record state: $state")
        onRecordStateChangeListener?.invoke(state)
    }

    companion object {
        private const val TAG = "NaraeAudioRecorder"
        /**
         * The activity receives the permission result under this request code.
         */
        private const val REQUEST_PERMISSIONS = 5040
        private val PERMISSIONS = listOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }
}
