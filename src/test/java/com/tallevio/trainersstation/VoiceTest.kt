package com.tallevio.trainersstation

import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Environment
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.quickblox.chat.QBChatService
import com.quickblox.chat.QBRestChatService
import com.quickblox.chat.model.QBChatMessage
import com.quickblox.chat.request.QBMessageGetBuilder
import com.quickblox.core.request.QBRequestGetBuilder
import com.tallevio.trainersstation.api.AddCourseParams
import com.tallevio.trainersstation.model.AddOrderParams
import com.tallevio.trainersstation.model.LoginModel
import com.tallevio.trainersstation.model.OrderModel
import com.tallevio.trainersstation.model.chat.IncomingVoiceMessageViewHolder
import com.tallevio.trainersstation.util.LoginClass
import com.tallevio.trainersstation.util.MyProgressBar
import com.tallevio.trainersstation.view.ChatScreenActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.io.IOException
import java.net.URL
import java.time.Duration

/** Job 20: voice messages in an order's chat: hold to record, drag back to cancel, release to send, play. */
class VoiceTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Read anew on each access. A missing folder gives an empty list, so "nothing recorded" needs
     * no separate check.
     */
    private val records get() = File(Environment.getExternalStorageDirectory(), "CamionApp").listFiles()?.toList() ?: listOf()
    private lateinit var chat: ChatScreenActivity
    private lateinit var dialogId: String
    /**
     * Looked up through the current chat, so it follows the activity that reopenChat starts.
     */
    private val button get() = chat.findViewById<View>(R.id.startRecord)

    private lateinit var order: OrderModel
    private lateinit var trainer: LoginModel

    /** A client's chat on a new order, opened as OrderDetailsScreen does and joined to the order's dialog. */
    private fun openChat() {
        // The trainer is signed in while adding the course, so the course is the trainer's own.
        trainer = signIn(trainer())
        val course = api.addCourse(AddCourseParams("دورة", "Course", 4, "10", 100, 2)).blockingFirst().success.resultObject!![0]
        signIn(client())
        api.addOrder(AddOrderParams(course.pk_i_id, trainer.pk_i_id, "2030-01-01", "10:00", "0", "0", 1)).blockingFirst()
        // The order is read back from the list because only the listed order supplies the
        // s_dialog_id used below.
        order = api.ordersList(null, null, null, null).blockingFirst().success.resultObject!![0]
        dialogId = order.s_dialog_id!!
        reopenChat()
    }

    /** The order's chat of the user signed in last, in a new process. */
    private fun reopenChat() {
        LoginClass.isLoggedIn() // as the app's start does
        // Disconnect clears the user id and the joined dialogs, so the activity must log in and
        // join again, as a fresh start would.
        QBChatService.getInstance().disconnect() // no chat connection yet
        // Cleared so the wait below cannot match the join log of an earlier chat.
        ShadowLog.clear()
        chat = start(ChatScreenActivity::class.java, Intent(app, ChatScreenActivity::class.java).putExtra("order", Gson().toJson(order)))
        waitFor { ShadowLog.getLogsForTag("ChatActivityVM").any { it.msg.startsWith("onSuccess joinDialogCallback") } }
    }

    /**
     * HoldingButtonLayout measures a drag from rawX at the down event. A later event with an x
     * below 500 is therefore a drag back.
     */
    private fun touch(action: Int, x: Float = 500f) = button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10f, 0))

    /** Presses the record button and holds it a second, as the elapsed-time label shows. */
    private fun press() {
        touch(MotionEvent.ACTION_DOWN)
        // The label reaching one second shows that recording is running.
        waitFor { chat.findViewById<TextView>(R.id.time).text.startsWith("00:01") }
    }

    /** What the server holds in the order's dialog, as the signed-in chat user reads it. */
    private fun history(): List<QBChatMessage> =
        QBRestChatService.getDialogMessages(QBRestChatService.getChatDialogs(null, QBRequestGetBuilder()).perform().single { it.dialogId == dialogId }, QBMessageGetBuilder()).perform()

    @Test
    fun heldRecordingIsSentAsAudioAndItsRowPlaysIt() {
        shadowOf(app).grantPermissions(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE)
        openChat()
        press()
        // While the button is held, the raw audio goes to a non-empty .pcm file in the cache
        // directory.
        assertTrue(chat.cacheDir.listFiles()!!.any { it.name.endsWith(".pcm") && it.length() > 0 })
        touch(MotionEvent.ACTION_UP)
        // single() demands that the release leaves exactly one record.
        val file = records.single()
        assertEquals(0xFF.toByte(), file.readBytes()[0]) // an MP3 frame
        val list = chat.findViewById<RecyclerView>(R.id.messages)
        waitFor { list.childCount == 1 }
        // The server must hold one message with one attachment, of type "audio".
        val sent = history().single().attachments.single()
        assertEquals("audio", sent.type)
        // The uploaded bytes must equal the local MP3 byte for byte.
        assertArrayEquals(file.readBytes(), URL(sent.url).readBytes())
        MyProgressBar(chat).setColor(Color.RED) // the chat's progress dialog takes a colour

        val play = list.getChildAt(0).findViewById<ImageButton>(R.id.playBtn)
        // This makes preparing that URL throw, which the row must report with a toast.
        ShadowMediaPlayer.addException(DataSource.toDataSource(sent.url), IOException("unreadable"))
        play.performClick()
        assertEquals(chat.getString(R.string.error_playing_media), ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, play.visibility) // it can be tapped again
        ShadowMediaPlayer.resetStaticState() // readable again
        // MediaInfo(3000, 100) gives a 3000 ms duration and a 100 ms preparation delay. The label
        // then reads 3000 ms as "00:03".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sent.url), ShadowMediaPlayer.MediaInfo(3000, 100))
        val icon = { shadowOf(play.drawable).createdFromResId }
        play.performClick()
        waitFor { icon() == R.drawable.ic_pause }
        assertEquals("00:03", list.getChildAt(0).findViewById<TextView>(R.id.duration).text.toString())
    }

    @Test
    fun theTrainerPlaysTheClientsVoicePausesResumesAndPlaysAgainAfterTheEnd() {
        shadowOf(app).grantPermissions(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE)
        val players = mutableListOf<MediaPlayer>()
        // Records every MediaPlayer the app creates, so the last check can find the one given a
        // data source.
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        openChat()
        press()
        touch(MotionEvent.ACTION_UP)
        waitFor { history().size == 1 }
        // Registered before the trainer opens the chat, so the trainer's player sees a 1000 ms
        // clip.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(history().single().attachments.single().url), ShadowMediaPlayer.MediaInfo(1000, 0))
        signIn(trainer)
        reopenChat()
        val list = chat.findViewById<RecyclerView>(R.id.messages)
        waitFor { list.childCount == 1 }
        // Seen from the trainer's side, the client's message must use the incoming voice row.
        assertTrue(list.getChildViewHolder(list.getChildAt(0)) is IncomingVoiceMessageViewHolder)
        val play = list.getChildAt(0).findViewById<ImageButton>(R.id.playBtn)
        val icon = { shadowOf(play.drawable).createdFromResId }
        play.performClick()
        waitFor { icon() == R.drawable.ic_pause }
        // Pause and resume swap the icon at once, with no wait.
        play.performClick()
        assertEquals(R.drawable.ic_play_black, icon())
        play.performClick()
        assertEquals(R.drawable.ic_pause, icon())
        // The 1000 ms clip ends, so the icon goes back to play.
        waitFor { icon() == R.drawable.ic_play_black } // the end
        val bar = list.getChildAt(0).findViewById<SeekBar>(R.id.seek_bar)
        waitFor { bar.progress == 0 } // the last tick resets the bar
        bar.progress = 50 // dragged after the end
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(50, bar.progress) // no tick runs on
        play.performClick()
        waitFor { icon() == R.drawable.ic_pause }
        // The first player given a source must reach END after the replay, meaning it was
        // released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.first { shadowOf(it).dataSource != null }).state) // the finished player is released
    }

    @Test
    fun draggingBackCancelsAndDeletesAndAPressWithoutPermissionAsksForIt() {
        openChat()
        touch(MotionEvent.ACTION_DOWN)
        // Without the permissions, a press asks for both, in this order.
        assertEquals(listOf(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE), shadowOf(chat).lastRequestedPermission.requestedPermissions.toList())
        touch(MotionEvent.ACTION_CANCEL) // the permission dialog takes the touch away
        assertTrue(records.isEmpty())

        shadowOf(app).grantPermissions(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE)
        press()
        // Drags back half the input holder's width. The release after it must then cancel, so no
        // file is kept.
        touch(MotionEvent.ACTION_MOVE, 500f - 0.5f * chat.findViewById<View>(R.id.inputHolder).width)
        touch(MotionEvent.ACTION_UP)
        assertTrue(records.isEmpty())
        // No toast means no upload started.
        assertNull(ShadowToast.getLatestToast()) // no upload began
        // The server history must stay empty, since the cancelled recording was never sent.
        assertTrue(history().isEmpty())
    }
}
