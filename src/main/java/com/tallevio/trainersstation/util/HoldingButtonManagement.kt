/*
 * Drives the hold-to-record voice control of the chat screen by listening to inputHolder's expand,
 * drag and collapse events. When a press expands the control, permissions are checked, a
 * NaraeAudioRecorder writes to a time-named file, and the input row is swapped for a
 * slide-to-cancel hint and a running clock. Dragging moves and fades the hint. Collapsing restores
 * the row, stops recording and the clock, then deletes the file on cancel or passes it to the view
 * model for upload. mDestFile, recordInitialized, mStartTime and the three animators are shared
 * across these callbacks, and cancelAllAnimations clears any running transition before a new one
 * starts.
 */
package com.tallevio.trainersstation.util

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewPropertyAnimator
import androidx.core.app.ActivityCompat
import com.dewarder.holdinglibrary.HoldingButtonLayoutListener
import com.github.torlevel.naraeaudiorecorder.NaraeAudioRecorder
import com.github.torlevel.naraeaudiorecorder.chunk.AudioChunk
import com.github.torlevel.naraeaudiorecorder.config.AudioRecordConfig
import com.github.torlevel.naraeaudiorecorder.ffmpeg.FFmpegAudioRecorder
import com.github.torlevel.naraeaudiorecorder.ffmpeg.FFmpegRecordFinder
import com.github.torlevel.naraeaudiorecorder.ffmpeg.model.FFmpegConvertState
import com.github.torlevel.naraeaudiorecorder.model.RecordMetadata
import com.github.torlevel.naraeaudiorecorder.model.RecordState
import com.github.torlevel.naraeaudiorecorder.source.DefaultAudioSource
import com.tallevio.trainersstation.databinding.ActivityChatScreenBinding
import com.tallevio.trainersstation.view.ChatScreenActivity
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random
import pyxis.uzuki.live.richutilskt.utils.asDateString

class HoldingButtonManagement (var mActivity : ChatScreenActivity, var mBinding: ActivityChatScreenBinding):
    HoldingButtonLayoutListener {

    private val TAG = "RECORDING_AUDIO"
    /**
     * S is the millisecond field, so SS pads to at least two digits but prints three once the
     * value reaches 100.
     */
    private val mFormatter = SimpleDateFormat("mm:ss:SS", Locale.US)

    /**
     * Hint alpha is 1 minus 2.5 times the drag offset, so it reaches zero at offset 0.4.
     */
    private val SLIDE_TO_CANCEL_ALPHA_MULTIPLIER = 2.5f
    /**
     * Clock refresh period in milliseconds, about 20 updates per second.
     */
    private val TIME_INVALIDATION_FREQUENCY: Long = 50

    /**
     * Replaced on every recording start; onCollapse then deletes it or hands it to upload.
     */
    internal var mDestFile: File? = null

    private var mAnimationDuration = 0
    private var random = Random()

    /**
     * The platform short animation time sets every fade and slide below, and registering here is
     * what makes the expand and collapse callbacks arrive.
     */
    init {
        mAnimationDuration =
            mActivity.resources.getInteger(android.R.integer.config_shortAnimTime)
        mBinding.inputHolder.addListener(this)
    }

    // Animations
    private var mInputAnimator: ViewPropertyAnimator? = null
    private var mSlideToCancelAnimator:ViewPropertyAnimator? = null
    private var mTimeAnimator: ViewPropertyAnimator? = null
    private var mTimerRunnable: Runnable? = null

    private var mStartTime: Long = 0

    private val handler = Handler(Looper.getMainLooper())

    private fun postAmplitude() {
        handler.postDelayed({
            postAmplitude()
        }, 200)
    }

    override fun onBeforeExpand() {
        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED   ) {

            // The hint, input and clock animations run only when the recorder actually started;
            // otherwise the layout stays as it is.
            if (createAudioFile()){
                // Stops a collapse transition that may still be running, so the two animations do
                // not fight over the same views.
                cancelAllAnimations()

                mBinding.slideToCancel.translationX = 0f
                mBinding.slideToCancel.alpha = 0f
                mBinding.slideToCancel.visibility = View.VISIBLE
                mSlideToCancelAnimator = mBinding.slideToCancel.animate().alpha(1f).setDuration(mAnimationDuration.toLong())
                mSlideToCancelAnimator!!.start()


                mInputAnimator = mBinding.inputCl.animate().alpha(0f).setDuration(mAnimationDuration.toLong())
                // View.animate() returns the same animator object for a view, so the listener is
                // cleared after use to keep it from firing on later animations of inputCl.
                mInputAnimator!!.setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        mBinding.inputCl.visibility = View.INVISIBLE
                        mInputAnimator!!.setListener(null)
                    }
                })
                mInputAnimator!!.start()


                // The clock starts one full height below its place, so it slides up while fading
                // in.
                mBinding.time.translationY = mBinding.time.height.toFloat()
                mBinding.time.alpha = 0f
                mBinding.time.visibility = View.VISIBLE
                mTimeAnimator = mBinding.time.animate().translationY(0f).alpha(1f).setDuration(mAnimationDuration.toLong())
                mTimeAnimator!!.start()
            }


        }else{
            // Without both permissions nothing is recorded or animated for this press; the
            // recorder's permission check is run instead.
            audioRecorder.checkPermission(mActivity)


        }

    }

    private var recordMetadata: RecordMetadata? = null
    private var recordInitialized = false
    private var ffmpegMode = true
    private var audioRecorder = NaraeAudioRecorder()

    private fun createAudioFile():Boolean{
        audioRecorder.checkPermission(mActivity)
        val time = System.currentTimeMillis()
        val dateStr = time.asDateString()
        // The name comes from the current time via asDateString, under a CamionApp folder in the
        // external storage root; mkdir creates only that one parent folder.
        mDestFile = File(Environment.getExternalStorageDirectory(), "/CamionApp/$dateStr.mp3")

        if (mDestFile == null) return false
        mDestFile!!.parentFile?.mkdir()

        val config = AudioRecordConfig.defaultConfig()
        val audioSource = DefaultAudioSource(config)

        // The callbacks set here only log, and debugMode is enabled for the recorder.
        audioRecorder.create(FFmpegRecordFinder::class.java) {
            this.destFile = mDestFile
            this.recordConfig = config
            this.audioSource = audioSource
            this.chunkAvailableCallback = this@HoldingButtonManagement::chunkAvailable
            this.silentDetectedCallback = this@HoldingButtonManagement::silentDetected
            this.timerCountCallback = this@HoldingButtonManagement::timerChanged
            this.debugMode = true
        }

        // In FFmpeg mode the created recorder must be an FFmpegAudioRecorder; if not, false is
        // returned before recording starts, so onBeforeExpand skips its animations.
        if (ffmpegMode) {
            val ffmpegRecorder = audioRecorder.audioRecorder as? FFmpegAudioRecorder
                ?: return false

            ffmpegRecorder.context = mActivity
            ffmpegRecorder.onConvertStateChangeListener = this::ffmpegConvertStateChanged
        }

        audioRecorder.onRecordStateChangeListener = this::recordStateChanged
        audioRecorder.startRecording()

        // Tells onCollapse there is a recording to stop.
        recordInitialized = true


        return true
    }



    internal fun chunkAvailable(audioChunk: AudioChunk){
        Log.d(TAG, "chunkAvailable: maxAmp: ${audioChunk.getMaxAmplitude()}, readCount: ${audioChunk.readCount}")

    }


    internal fun silentDetected(silentTime: Long){
        Log.d(TAG, "silentDetected: time: $silentTime")
    }

    internal fun timerChanged(currentTime: Long, maxTime: Long){
        Log.d(TAG, "timerChanged: current: $currentTime max: $maxTime")
    }


    /**
     * In FFmpeg mode recordMetadata is filled only here, and only on SUCCESS; onCollapse reads it
     * itself only outside FFmpeg mode.
     */
    private fun ffmpegConvertStateChanged(convertState: FFmpegConvertState) {
        if (convertState == FFmpegConvertState.SUCCESS) {
            recordMetadata = audioRecorder.retrieveMetadata(mDestFile ?: File(""))
        }

        Log.d(TAG, "ffmpegConvertStateChanged: ${convertState.name}")
    }

    private fun recordStateChanged(it: RecordState) {
        Log.d(TAG, "recordStateChanged: ${it.name}")

    }


    /**
     * mStartTime is the zero point of formattedTime, and invalidateTimer starts the refresh loop.
     */
    override fun onExpand() {

        mStartTime = System.currentTimeMillis()
        invalidateTimer()
    }

    /**
     * Reverses onBeforeExpand: the hint fades out, the input row fades back in, and the clock
     * slides down and fades.
     */
    override fun onBeforeCollapse() {
        cancelAllAnimations()

        mSlideToCancelAnimator = mBinding.slideToCancel.animate().alpha(0f).setDuration(mAnimationDuration.toLong())
        mSlideToCancelAnimator!!.setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                mBinding.slideToCancel.visibility = View.INVISIBLE
                mSlideToCancelAnimator!!.setListener(null)
            }
        })
        mSlideToCancelAnimator!!.start()

        // Alpha is set to 0 first because the expand listener left the row invisible, so the fade
        // starts from transparent.
        mBinding.inputCl.alpha = 0f
        mBinding.inputCl.visibility = View.VISIBLE
        mInputAnimator = mBinding.inputCl.animate().alpha(1f).setDuration(mAnimationDuration.toLong())
        mInputAnimator!!.start()

        mTimeAnimator = mBinding.time.animate().translationY(mBinding.time.height.toFloat()).alpha(0f)
            .setDuration(mAnimationDuration.toLong())
        mTimeAnimator!!.setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                mBinding.time.visibility = View.INVISIBLE
                mTimeAnimator!!.setListener(null)
            }
        })
        mTimeAnimator!!.start()
    }

    /**
     * The recording is stopped only if one was started, and the clock always stops; cancel deletes
     * the file, and any other collapse sends it to uploadAudioFile.
     */
    override fun onCollapse(isCancel: Boolean) {
        if (recordInitialized) {
            audioRecorder.stopRecording()

            if (!ffmpegMode) {
                recordMetadata = audioRecorder.retrieveMetadata(mDestFile ?: File(""))
            }
        }

        stopTimer()
        if (isCancel) {
            mDestFile?.delete()
        } else {
            mActivity.chatActivityVM.uploadAudioFile(mDestFile)
        }
    }

    /**
     * With a width of 1000 px and offset 0.2, the hint moves 200 px left and its alpha becomes 1 −
     * 2.5·0.2 = 0.5.
     */
    override fun onOffsetChanged(offset: Float, isCancel: Boolean) {
        mBinding.slideToCancel.translationX = -mBinding.inputHolder.width * offset
        mBinding.slideToCancel.alpha = 1 - SLIDE_TO_CANCEL_ALPHA_MULTIPLIER * offset
    }

    /**
     * Each run updates the text and posts a fresh runnable stored in mTimerRunnable, so the loop
     * lasts until stopTimer removes the latest pending one.
     */
    private fun invalidateTimer() {
        mTimerRunnable = Runnable {
            mBinding.time.text = formattedTime
            invalidateTimer()
        }
        mBinding.time.postDelayed(mTimerRunnable, TIME_INVALIDATION_FREQUENCY)
    }

    /**
     * Removal goes through the view's handler, which is the queue postDelayed used, and only the
     * most recent runnable is pending.
     */
    private fun stopTimer() {
        if (mTimerRunnable != null) {
            mBinding.time.handler.removeCallbacks(mTimerRunnable!!)
        }
    }

    /**
     * Cancels whichever of the three animators exist; each stays null until its first use.
     */
    private fun cancelAllAnimations() {
        if (mInputAnimator != null) {
            mInputAnimator!!.cancel()
        }

        if (mSlideToCancelAnimator != null) {
            mSlideToCancelAnimator!!.cancel()
        }

        if (mTimeAnimator != null) {
            mTimeAnimator!!.cancel()
        }
    }

    /**
     * The elapsed milliseconds since mStartTime are formatted as a Date with mFormatter.
     */
    private val formattedTime: String
        get() = mFormatter.format(Date(System.currentTimeMillis() - mStartTime))

}
