/*
 * Checks an order's chat end to end. The app's chat screen is on one side; on the other, post
 * plays another device talking to the local server's chat routes. paidOrder builds the order, and
 * every chat test shares its dialog through the dialog field. openChat signs a user in, drops any
 * live chat connection, and walks from the order details to the chat screen, waiting on the view
 * model's join log. The last test calls ChatModel directly, and await turns its callbacks into
 * return values.
 */
package com.tallevio.trainersstation

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.quickblox.auth.session.QBSessionManager
import com.quickblox.chat.QBChatService
import com.quickblox.chat.model.QBChatDialog
import com.quickblox.chat.model.QBDialogType
import com.quickblox.core.QBEntityCallback
import com.quickblox.core.exception.QBResponseException
import com.quickblox.messages.model.QBEvent
import com.quickblox.users.model.QBUser
import com.stfalcon.chatkit.messages.MessageHolders.IncomingTextMessageViewHolder
import com.stfalcon.chatkit.messages.MessageHolders.OutcomingImageMessageViewHolder
import com.stfalcon.chatkit.messages.MessageInput
import com.tallevio.camion.views.activities.SinglePhotoViewActivity
import com.tallevio.trainersstation.api.AddCourseParams
import com.tallevio.trainersstation.api.StatusBodyParams
import com.tallevio.trainersstation.model.AddOrderParams
import com.tallevio.trainersstation.model.LoginModel
import com.tallevio.trainersstation.model.LoginModelAuth
import com.tallevio.trainersstation.model.chat.ChatModel
import com.tallevio.trainersstation.util.LoginClass
import com.tallevio.trainersstation.view.ChatScreenActivity
import com.tallevio.trainersstation.view.OrderDetailsScreen
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** Job 18, an order's chat; job 19, chat pictures; job 21, ChatModel's dialog calls. */
class ChatTest : AppTest() {
    private lateinit var trainer: LoginModel
    private lateinit var me: LoginModel
    /**
     * Set by paidOrder or by the ChatModel test and read by the helpers. dialog holds the chat
     * dialog id that device and say post to.
     */
    private lateinit var dialog: String

    /** A call to the chat service's routes as another device does it, with its own session [token]. */
    private fun post(path: String, token: String?, vararg body: Pair<String, Any?>): JsonElement {
        val c = URL("${url}chat/$path").openConnection() as HttpURLConnection
        c.doOutput = true
        // Routes that act for a session carry its token in a QB-Token header. The session and
        // login calls in device go without one.
        token?.let { c.setRequestProperty("QB-Token", it) }
        c.outputStream.use { it.write(Gson().toJson(body.toMap()).toByteArray()) }
        // Any other status fails the test here, so callers can parse the body directly.
        assertEquals(200, c.responseCode)
        return Gson().fromJson(c.inputStream.reader().readText(), JsonElement::class.java)
    }

    /** [user] signs in to the chat on his own device and joins the dialog; returns that session's token. */
    private fun device(user: LoginModel): String {
        // The chat password is the username, as for the app account. The session token then serves
        // as the password for the chat login, as in the ChatModel test.
        val token = post("session", null, "login" to user.s_username, "password" to user.s_username).asJsonObject["token"].asString
        post("login", null, "id" to user.i_quickblox_id, "password" to token)
        post("dialogs/join", token, "dialogId" to dialog)
        return token
    }

    private fun say(token: String, text: String) = post("messages/send", token, "dialogId" to dialog, "body" to text, "saveToHistory" to true)

    private fun history(token: String) = post("messages/list", token, "dialogId" to dialog).asJsonArray.map { it.asJsonObject }

    /** A new client's paid order of a new trainer's course. */
    private fun paidOrder(): Int {
        // The trainer signs in so that addCourse runs under the trainer's token.
        trainer = signIn(trainer())
        val course = api.addCourse(AddCourseParams("دورة", "Course", 4, "10", 100, 2)).blockingFirst().success.resultObject!![0]
        me = client()
        signIn(me)
        // The order comes back with the id of the chat dialog made for it, which every later chat
        // step uses.
        val order = api.addOrder(AddOrderParams(course.pk_i_id, trainer.pk_i_id, "2030-01-01", "10:00", "0", "0", 1)).blockingFirst().success.resultObject!![0]
        dialog = order.s_dialog_id!!
        // Each status change is made by the signed-in side: the trainer sets 2, then the client
        // sets 3.
        signIn(trainer)
        api.changeStatus(StatusBodyParams(order.pk_i_id, "2", 1)).blockingFirst()
        signIn(me)
        api.changeStatus(StatusBodyParams(order.pk_i_id, "3", 1)).blockingFirst()
        return order.pk_i_id!!
    }

    /** The app of [user] (stored as [edit] leaves him) opens the order's details, then its chat, and joins the order's dialog. */
    private fun openChat(id: Int, user: LoginModel, edit: LoginModelAuth.() -> Unit = {}): ChatScreenActivity {
        signIn(user)
        LoginClass.isLoggedIn() // as the app's start does
        // Runs after the stored user is loaded into LoginClass, so the screens about to start see
        // the change.
        LoginClass.login.user!!.edit()
        QBChatService.getInstance().disconnect() // a new process has no chat connection yet
        // Old log lines would satisfy the join wait below at once.
        ShadowLog.clear()
        val details = start(OrderDetailsScreen::class.java, Intent(RuntimeEnvironment.getApplication(), OrderDetailsScreen::class.java).putExtra("orderId", "$id"))
        // The details come from the server. The session button becoming visible marks that they
        // have arrived.
        waitFor { details.findViewById<View>(R.id.session_button).visibility == View.VISIBLE }
        details.findViewById<View>(R.id.chatBtn).performClick()
        val chat = next(details, ChatScreenActivity::class.java)
        // The chat screen gives no view signal for a finished join, so the test waits for the view
        // model's log line.
        waitFor { ShadowLog.getLogsForTag("ChatActivityVM").any { it.msg.startsWith("onSuccess joinDialogCallback") } }
        return chat
    }

    private fun send(chat: ChatScreenActivity, text: String) = chat.findViewById<MessageInput>(R.id.input).apply { inputEditText.setText(text) }.button.performClick()

    /**
     * A holder is null for any position not laid out yet, and texts then yields null for it.
     */
    private fun rows(list: RecyclerView) = (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it) }

    private fun texts(list: RecyclerView) = rows(list).map { it?.itemView?.findViewById<TextView>(R.id.messageText)?.text?.toString() }

    @Test
    fun trainerAndClientOfAPaidOrderChatFromItsDetails() {
        val id = paidOrder()
        val first = openChat(id, trainer)
        send(first, "Welcome")
        waitFor { texts(first.findViewById(R.id.messages)) == listOf("Welcome") }
        first.findViewById<View>(R.id.backBtn).performClick()
        // Back must end the chat session before the second user opens the chat in the same
        // process.
        waitFor { !QBChatService.getInstance().isLoggedIn }
        val chat = openChat(id, me)
        val list = chat.findViewById<RecyclerView>(R.id.messages)
        waitFor { texts(list) == listOf("Welcome") }
        send(chat, "  Thanks ")
        // The sent text arrives trimmed, and the list shows the newest message first.
        waitFor { texts(list) == listOf("Thanks", "Welcome") }
        val trainerDevice = device(trainer)
        val mine = history(trainerDevice).last()
        assertEquals(listOf("Thanks", me.i_quickblox_id, me.s_fullname), listOf(mine["body"].asString, mine["senderId"].asInt,
            mine["properties"].asJsonObject["senderName"].asString))
        // A video attachment with no body is sent first. The expected list has no row for it, so
        // the screen must skip it.
        post("messages/send", trainerDevice, "dialogId" to dialog, "attachments" to listOf(mapOf("type" to "video", "url" to "v")), "saveToHistory" to true)
        say(trainerDevice, "See you")
        waitFor { texts(list) == listOf("See you", "Thanks", "Welcome") }
        // Messages from the trainer's device are incoming and the client's own is outgoing, with
        // rows running newest first.
        assertEquals(listOf(true, false, true), rows(list).map { it is IncomingTextMessageViewHolder<*> })
        chat.findViewById<View>(R.id.backBtn).performClick()
        assertTrue(chat.isFinishing)
        waitFor { !QBChatService.getInstance().isLoggedIn }
        // After the client leaves, only the trainer's device is still online in the dialog.
        assertEquals(listOf(trainer.i_quickblox_id), post("dialogs/online", trainerDevice, "dialogId" to dialog).asJsonArray.map { it.asInt })
    }

    @Test
    fun userWithoutAChatAccountIsSignedUpWhenTheChatOpens() {
        val id = paidOrder()
        say(device(trainer), "Welcome")
        val name = newName("nochat")
        // The stored user gets a name with no chat account and no QuickBlox id, so opening the
        // chat has to create an account before joining.
        val list = openChat(id, me) { s_username = name; i_quickblox_id = null }.findViewById<RecyclerView>(R.id.messages)
        waitFor { texts(list) == listOf("Welcome") }
        // The new chat account accepts the stored password and carries the app user's full name.
        assertEquals(me.s_fullname, post("session", null, "login" to name, "password" to LoginClass.login.user!!.s_password).asJsonObject["user"].asJsonObject["fullName"].asString)
    }

    @Test
    fun pickedPictureIsUploadedSentShownAndOpensFullScreen() {
        val chat = openChat(paidOrder(), me)
        chat.findViewById<View>(R.id.pickImage).performClick()
        val pick = shadowOf(chat).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // A 4 by 4 PNG is a real image that both the upload and the photo view can decode.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val picked = Uri.parse("content://com.android.providers.downloads.documents/document/7") // as the chooser answers
        // The content resolver serves these bytes for the picked Uri when the screen reads it.
        shadowOf(chat.contentResolver).registerInputStream(picked, png.inputStream())
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picked))
        val list = chat.findViewById<RecyclerView>(R.id.messages)
        waitFor { rows(list).size == 1 && rows(list)[0] is OutcomingImageMessageViewHolder<*> }
        // Reads the history with the app's own session token. The single message must hold exactly
        // one attachment.
        val sent = history(QBSessionManager.getInstance().token).single()["attachments"].asJsonArray.single().asJsonObject
        assertEquals("image", sent["type"].asString)
        // The stored attachment must serve the same bytes that were picked.
        assertArrayEquals(png, URL(sent["url"].asString).readBytes())
        rows(list)[0]!!.itemView.performClick()
        val photo = next(chat, SinglePhotoViewActivity::class.java)
        assertEquals(sent["url"].asString, photo.intent.getStringExtra("imageUrl"))
        waitFor { photo.findViewById<ImageView>(R.id.photoView).drawable is BitmapDrawable }
        QBChatService.getInstance().disconnect() // the connection drops: nothing sent is lost unsaid
        send(chat, "Lost")
        // With no connection, the text stays in the input for another try.
        assertEquals("Lost", chat.findViewById<MessageInput>(R.id.input).inputEditText.text.toString())
        // Called on the view model with PNG bytes in an .mp3 file. The test expects this upload to
        // end in the attachment error toast.
        chat.chatActivityVM.uploadAudioFile(File(chat.cacheDir, "v.mp3").apply { writeBytes(png) })
        waitFor { ShadowToast.getTextOfLatestToast() == chat.getString(R.string.error_upload_attachment) }
    }

    /**
     * Records the outcome: the result, Unit in place of a null result, or the exception. A
     * non-null value therefore always means the call has finished.
     */
    private class Result<T> : QBEntityCallback<T> {
        var value: Any? = null
        override fun onSuccess(result: T, params: Bundle?) { value = result ?: Unit }
        override fun onError(e: QBResponseException) { value = e }
    }

    /** Calls [call] with a callback and waits for its result; an error fails the test. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> await(call: (QBEntityCallback<T>) -> Unit): T {
        // also hands the callback to call, which starts the request.
        val r = Result<T>().also(call)
        waitFor { r.value != null }
        (r.value as? QBResponseException)?.let { throw it }
        return r.value as T
    }

    @Test
    fun chatModelCreatesFindsPagesAndFiltersDialogsAndPushesToTheOthersOnline() {
        me = client()
        trainer = trainer()
        val (c, t) = me.i_quickblox_id!! to trainer.i_quickblox_id!!
        QBChatService.getInstance().disconnect()
        val m = ChatModel()
        await<QBUser> { m.signIn(QBUser().apply { id = c; password = me.s_username }, it) }
        // The chat login uses the session token from the signIn call above as its password.
        await<Any> { m.loginToChat(QBUser().apply { id = c; password = QBSessionManager.getInstance().token }, it) }
        val tag = newName("ad")
        val priv = await<QBChatDialog> { m.createPrivateDialog(t, it, "p$tag", "T", "C") }
        val order = await<QBChatDialog> { m.createOrderPrivateDialog(c, t, it, "o$tag", "T", "C", "O7", 7) }
        await<QBChatDialog> { m.createAdsPrivateDialog(t, it, "a$tag", "T", "C", tag) }
        await<QBChatDialog> { m.createPublicDialog(it, "c$tag", "T", "C") }
        await<QBChatDialog> { m.createAdsPublicDialog(it, "b$tag", "T", "C", tag) }
        // createPrivateDialog lists the other user before the caller, while
        // createOrderPrivateDialog keeps the order c, t it was given. Both come back as GROUP
        // dialogs.
        assertEquals(listOf(QBDialogType.GROUP, listOf(t, c), "occupantData"), listOf(priv.type, priv.occupantsIds, priv.customData["class_name"]))
        assertEquals(listOf(QBDialogType.GROUP, listOf(c, t), "O7"), listOf(order.type, order.occupantsIds, order.customData["orderCode"]))
        assertEquals(listOf(order.dialogId), await<ArrayList<QBChatDialog>> { m.getDialogWithName("o$tag", it) }.map { it.dialogId })
        assertEquals(listOf("p$tag"), await<ArrayList<QBChatDialog>> { m.getDialogWithID(priv.dialogId, it) }.map { it.name })
        val all = await<ArrayList<QBChatDialog>> { m.getDialog(it, 100, 0) }.map { it.dialogId }
        // A page of 2 from offset 3 must give the fourth and fifth dialogs of the full list, so
        // the limit and the skip arrive in that order.
        assertEquals(all.subList(3, 5), await<ArrayList<QBChatDialog>> { m.getDialog(it, 2, 3) }.map { it.dialogId })
        assertEquals(listOf("a$tag", "b$tag"), await<ArrayList<QBChatDialog>> { m.getDialogFilterByAttribute(it, 10, 0, "advertId", tag) }.map { it.name })
        // A skip of 1 drops the first match and leaves only the public ad dialog.
        assertEquals(listOf("b$tag"), await<ArrayList<QBChatDialog>> { m.getDialogFilterByAttribute(it, 10, 1, "advertId", tag) }.map { it.name })

        await<Any> { m.joinGroup(order, it) }
        // With no other occupant online, no push is sent and only a log line says so. This
        // callback is not checked.
        m.sendPushNotification(Result(), c, "Sam", "hi", order)
        assertEquals("no user online to send", ShadowLog.getLogsForTag("push").last().msg)
        dialog = order.dialogId
        // The trainer's device joins the dialog and is online, so the next push goes to the
        // trainer only.
        device(trainer)
        val event = await<QBEvent> { m.sendPushNotification(it, c, "Sam", "hi", order) }
        assertEquals(listOf(listOf(t), c, "Sam: hi"), listOf(event.userIds.toList(), event.senderId, event.message))
        QBChatService.getInstance().disconnect()
        // After the disconnect, the error arrives before the call returns, so the value is already
        // set without any waiting.
        assertTrue(Result<QBEvent>().also { m.sendPushNotification(it, c, "Sam", "hi", order) }.value is QBResponseException)
    }
}
