/*
 * Plays the audio at one URL from a list row's views: play button, progress wheel, seek bar and
 * duration label. The first tap swaps the button for the wheel and prepares a fresh player
 * asynchronously. When it is ready, playback starts and initializeSeekBar restores the button,
 * shows the duration and starts a once-a-second tick that moves the seek bar. While started is
 * true, later taps toggle between pause and resume. Completion clears started, so the next tap
 * prepares again; the click listener, player callbacks and tick share the player, both flags and
 * the handler.
 */
package com.tallevio.trainersstation.util

import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import com.tallevio.trainersstation.R
import com.tallevio.trainersstation.model.chat.FormatUtils

/**
 * url is read only when a first tap prepares a player, so changing it affects the next
 * preparation, not a running one.
 */
class MediaPlayerManager(internal var url: String, itemView: View) {
    internal var mediaPlayer = MediaPlayer()
    /**
     * The no-argument Handler posts the seek bar tick on the looper of the thread that builds this
     * object.
     */
    private var handler: Handler = Handler()
    private val tvDuration: TextView
    internal val playBtn: ImageButton
    private val seekBar: SeekBar

    // pause variable
    internal var pause = false
    //SeekBar
    private lateinit var runnable: Runnable

    internal val progressWheel: RelativeLayout

    /**
     * True from the prepared callback until completion; it decides whether a tap toggles playback
     * or prepares a new player.
     */
    internal var started = false

    init {
        tvDuration = itemView.findViewById(R.id.duration)
        playBtn = itemView.findViewById(R.id.playBtn)
        seekBar = itemView.findViewById(R.id.seek_bar)
        progressWheel = itemView.findViewById(R.id.pWheelContainer)

        try

        {
            playBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // A tap that is neither playing nor paused while started does nothing.
                    if (started) {
                        if (mediaPlayer.isPlaying) {
                            mediaPlayer.pause()
                            pause = true
                            playBtn.setImageResource(R.drawable.ic_play_black)
                        } else if (pause) {
                            mediaPlayer.seekTo(mediaPlayer.currentPosition)
                            mediaPlayer.start()
                            pause = false
                            playBtn.setImageResource(R.drawable.ic_pause)
                        }
                    } else if (!started) {
                        playBtn.visibility = View.GONE
                        progressWheel.visibility = View.VISIBLE
                        // A new player is built on each first play, so a finished or never-used
                        // one is released and not reused.
                        mediaPlayer.release()
                        mediaPlayer = MediaPlayer()
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)

                        try {
                            mediaPlayer.setDataSource(url)
                            mediaPlayer.prepareAsync()
                        } catch (e: Exception) {
                            // A source that cannot be set leaves the row as before the tap.
                            e.printStackTrace()
                            playBtn.visibility = View.VISIBLE
                            progressWheel.visibility = View.GONE
                            Toast.makeText(view.context, view.context.getString(R.string.error_playing_media), Toast.LENGTH_SHORT).show()
                        }

                        // Starts playback once asynchronous preparation reports ready, then hands
                        // the row's views to initializeSeekBar.
                        mediaPlayer.setOnPreparedListener { player ->
                            mediaPlayer.start()
                            started = true
                            initializeSeekBar()
                            playBtn.setImageResource(R.drawable.ic_pause)
                        }
                        // Clearing started makes the next tap release this player and prepare a
                        // new one from url.
                        mediaPlayer.setOnCompletionListener { player ->
                            playBtn.setImageResource(R.drawable.ic_play_black)
                            started = false
                        }
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            progressWheel.visibility = View.GONE
            val context = playBtn.context
            Toast.makeText(
                    context,
                    context.getString(R.string.error_playing_media),
                    Toast.LENGTH_SHORT
            ).show()
        }

    }

    //Seekbar Work
    internal fun initializeSeekBar() {
        playBtn.visibility = View.VISIBLE
        progressWheel.visibility = View.GONE

        // With a maximum of 100, progress is a percentage of the track.
        seekBar.max = 100

        //Set audio duration
        tvDuration.text = FormatUtils.getDurationString(getSeconds(mediaPlayer))
        tvDuration.visibility = View.VISIBLE

        runnable = object: Runnable{

            override public fun run() {
                // Integer percentage of the track played, for example 30000 ms of 120000 ms gives
                // 25.
                seekBar.progress = mediaPlayer.currentPosition * 100 / mediaPlayer.duration
                val durationRemaining = getSeconds(mediaPlayer) - getCurrentSeconds(mediaPlayer)
                // At 100 percent the bar is reset to 0 and the tick stops; otherwise it runs
                // again in a second.
                if (seekBar.progress == 100) {
                    seekBar.progress = 0
                    handler.removeCallbacks(runnable)
                } else {
                    handler.postDelayed(runnable, 1000)
                }
            }
        }

        // The first tick runs one second after playback starts.
        handler.postDelayed(runnable, 1000)
    }

    /**
     * duration is in milliseconds, and the division rounds down to whole seconds.
     */
    private fun getSeconds(player: MediaPlayer): Int {
        return player.duration / 1000
    }


    private fun getCurrentSeconds(player: MediaPlayer): Int {
        return player.currentPosition / 1000
    }

}
