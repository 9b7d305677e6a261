/*
 * Wraps the QuickBlox SDK for the app's chat: REST sign-up and sign-in, opening and closing the
 * chat connection, creating and finding dialogs, loading history, sending messages with or without
 * an attachment, uploading files and sending push events. Nearly every method builds a request and
 * passes the caller's callback to performAsync or the SDK call, so results arrive asynchronously
 * rather than as return values. A QBChatDialog must go through initDialogForChat, after
 * loginToChat has succeeded, before it is joined or used to send. The only state held is the login
 * and pass fields.
 */
package com.tallevio.trainersstation.model.chat

import android.os.Bundle
import android.util.Log

import com.quickblox.chat.QBChatService
import com.quickblox.chat.QBRestChatService
import com.quickblox.chat.listeners.QBChatDialogMessageListener
import com.quickblox.chat.model.QBAttachment
import com.quickblox.chat.model.QBChatDialog
import com.quickblox.chat.model.QBChatMessage
import com.quickblox.chat.model.QBDialogCustomData
import com.quickblox.chat.model.QBDialogType
import com.quickblox.chat.request.QBMessageGetBuilder
import com.quickblox.content.QBContent
import com.quickblox.content.model.QBFile
import com.quickblox.core.QBEntityCallback
import com.quickblox.core.QBProgressCallback
import com.quickblox.core.exception.QBResponseException
import com.quickblox.core.helper.StringifyArrayList
import com.quickblox.core.request.QBRequestGetBuilder
import com.quickblox.messages.QBPushNotifications
import com.quickblox.messages.model.QBEnvironment
import com.quickblox.messages.model.QBEvent
import com.quickblox.messages.model.QBNotificationType
import com.quickblox.users.QBUsers
import com.quickblox.users.model.QBUser

import java.io.File
import java.io.Serializable
import java.util.ArrayList

import org.jivesoftware.smack.SmackException
import org.jivesoftware.smack.XMPPException
import org.jivesoftware.smackx.muc.DiscussionHistory

class ChatModel : Serializable {
    /**
     * Credentials kept on the model; since the class is Serializable, they travel with it wherever
     * it is serialized.
     */
    var login: String? = null
    var pass: String? = null

    /**
     * Builds a new QBUser from login and password, adds the profile fields, and delivers the
     * created user to callback.
     */
    fun signUp(login: String, pass: String, email: String, phone: String, fullName: String, callback: QBEntityCallback<QBUser>) {
        val qbUser = QBUser(login, pass)
        qbUser.phone = phone
        qbUser.fullName = fullName
        qbUser.email = email

        QBUsers.signUp(qbUser).performAsync(callback)
    }


    /**
     * REST sign-in only; the chat connection is opened separately by loginToChat.
     */
    fun signIn(user: QBUser, callback: QBEntityCallback<QBUser>) {
        QBUsers.signIn(user).performAsync(callback)
    }


    fun loginToChat(user: QBUser, callback: QBEntityCallback<*>) {
        QBChatService.getInstance().login(user, callback)
    }


    fun logout(callback: QBEntityCallback<Void>) {
        val qbChatService = QBChatService.getInstance()

        // Logging out when not connected has nothing to do, so the callback is told of success
        // at once.
        if (!qbChatService.isLoggedIn) {
            callback.onSuccess(null, Bundle())
            return
        }
        QBChatService.getInstance().logout(callback)
    }


    /**
     * Creates a GROUP-type dialog whose occupant list holds only occupantId. The names go into
     * custom data of class occupantData, which is what getDialogFilterByAttribute matches on.
     */
    fun createPrivateDialog(occupantId: Int, callback: QBEntityCallback<QBChatDialog>, name: String, occupantName: String, senderName: String) {
        val occupantIdsList = ArrayList<Int>()
        occupantIdsList.add(occupantId)

        val dialog = QBChatDialog()
        dialog.name = name
        dialog.type = QBDialogType.GROUP
        dialog.occupantsIds = occupantIdsList

        val customData = QBDialogCustomData("occupantData")
        customData.putString("occupantName", occupantName)
        customData.putString("senderName", senderName)
        dialog.customData = customData
        QBRestChatService.createChatDialog(dialog).performAsync(callback)
    }

    /**
     * Like createPrivateDialog, but with two listed occupants, the order code in custom data, and
     * the dialog's id field set to orderId.
     */
    fun createOrderPrivateDialog(occupant1Id: Int, occupant2Id: Int, callback: QBEntityCallback<QBChatDialog>, name: String, occupantName: String, senderName: String,orderCode: String, orderId: Int) {
        val occupantIdsList = ArrayList<Int>()
        occupantIdsList.add(occupant1Id)

        occupantIdsList.add(occupant2Id)
        val dialog = QBChatDialog()
        dialog.name = name
        dialog.id = orderId
        dialog.type = QBDialogType.GROUP
        dialog.occupantsIds = occupantIdsList

        val customData = QBDialogCustomData("occupantData")
        customData.putString("occupantName", occupantName)
        customData.putString("senderName", senderName)
        customData.putString("orderCode", orderCode)
        dialog.customData = customData
        QBRestChatService.createChatDialog(dialog).performAsync(callback)
    }

    /**
     * Like createPrivateDialog, with advertId added to custom data so the dialog can later be
     * found by advert via getDialogFilterByAttribute.
     */
    fun createAdsPrivateDialog(occupantId: Int, callback: QBEntityCallback<QBChatDialog>, name: String, occupantName: String, senderName: String,advertId: String) {
        val occupantIdsList = ArrayList<Int>()
        occupantIdsList.add(occupantId)

        val dialog = QBChatDialog()
        dialog.name = name
        dialog.type = QBDialogType.GROUP
        dialog.occupantsIds = occupantIdsList

        val customData = QBDialogCustomData("occupantData")
        customData.putString("occupantName", occupantName)
        customData.putString("senderName", senderName)
        customData.putString("advertId", advertId)
        dialog.customData = customData
        QBRestChatService.createChatDialog(dialog).performAsync(callback)
    }


    /**
     * PUBLIC_GROUP dialog with no occupant list set; only the names are stored in custom data.
     */
    fun createPublicDialog(callback: QBEntityCallback<QBChatDialog>, name: String, occupantName: String, senderName: String) {
        val dialog = QBChatDialog()
        dialog.name = name
        dialog.type = QBDialogType.PUBLIC_GROUP

        val customData = QBDialogCustomData("occupantData")
        customData.putString("occupantName", occupantName)
        customData.putString("senderName", senderName)
        dialog.customData = customData

        QBRestChatService.createChatDialog(dialog).performAsync(callback)
    }

    /**
     * Public variant of createAdsPrivateDialog, also tagged with advertId.
     */
    fun createAdsPublicDialog(callback: QBEntityCallback<QBChatDialog>, name: String, occupantName: String, senderName: String, advertId: String) {
        val dialog = QBChatDialog()
        dialog.name = name
        dialog.type = QBDialogType.PUBLIC_GROUP

        val customData = QBDialogCustomData("occupantData")
        customData.putString("occupantName", occupantName)
        customData.putString("senderName", senderName)
        customData.putString("advertId", advertId)
        dialog.customData = customData

        QBRestChatService.createChatDialog(dialog).performAsync(callback)
    }


    /**
     * Binds the dialog to the chat service; join, sendMessage and the message listeners act
     * through this binding.
     */
    fun initDialogForChat(dialog: QBChatDialog) {
        val chatService = QBChatService.getInstance()
        dialog.initForChat(chatService)
    }


    fun joinGroup(dialog: QBChatDialog, callback: QBEntityCallback<*>) {
        val history = DiscussionHistory()
        // Zero stanzas asks the room for no past messages on join; history is fetched over REST by
        // loadHistory instead.
        history.maxStanzas = 0
        dialog.join(history, callback)
    }


    fun loadHistory(chatDialog: QBChatDialog, callback: QBEntityCallback<ArrayList<QBChatMessage>>) {
        val messageGetBuilder = QBMessageGetBuilder()
        // One request of up to 500 messages with no skip, so a dialog holding more returns only
        // that single page.
        messageGetBuilder.limit = 500
        QBRestChatService.getDialogMessages(chatDialog, messageGetBuilder).performAsync(callback)
    }


    /**
     * This overload lets a not-connected error reach the caller, as the overloads with sender
     * fields do after printing it.
     */
    @Throws(SmackException.NotConnectedException::class)
    fun sendMessage(chatDialog: QBChatDialog, message: String) {
        val chatMessage = QBChatMessage()
        chatMessage.body = message
        chatMessage.isSaveToHistory = true
        // The SDK takes seconds, so the millisecond clock is divided; for example, 12345678 ms
        // becomes 12345.
        chatMessage.dateSent = System.currentTimeMillis() / 1000
        // Markable lets receivers send read and delivered markers back for this message.
        chatMessage.isMarkable = true
        chatDialog.sendMessage(chatMessage)
    }

    /**
     * Listeners stay attached to the dialog until removeMessageListener is called with the same
     * instance.
     */
    fun addMessageListener(chatDialog: QBChatDialog, callback: QBChatDialogMessageListener) {
        chatDialog.addMessageListener(callback)
    }


    fun removeMessageListener(chatDialog: QBChatDialog, callback: QBChatDialogMessageListener) {
        chatDialog.removeMessageListrener(callback)
    }


    fun getDialogWithName(name: String, callback: QBEntityCallback<ArrayList<QBChatDialog>>) {
        val requestBuilder = QBRequestGetBuilder()
        requestBuilder.limit = 100
        // Several dialogs may share a name, so the callback gets a list of up to 100 matches.
        requestBuilder.addRule("Name", "eq", name)
        QBRestChatService.getChatDialogs(null, requestBuilder).performAsync(callback)
    }

    fun getDialogWithID(ID: String, callback: QBEntityCallback<ArrayList<QBChatDialog>>) {
        val requestBuilder = QBRequestGetBuilder()
        // No limit is set here, so the server's default page size applies.
        requestBuilder.addRule("ID", "eq", ID)
        QBRestChatService.getChatDialogs(null, requestBuilder).performAsync(callback)
    }

    fun checkOnline(): Boolean? {
        val qbChatService = QBChatService.getInstance()
        // Reports only whether the chat connection is logged in, not the REST session.
        return qbChatService.isLoggedIn
    }

    @Throws(SmackException.NotConnectedException::class)
    fun sendMessage(chatDialog: QBChatDialog, message: String, senderName: String, senderId: String) {
        val chatMessage = QBChatMessage()
        chatMessage.body = message
        chatMessage.isSaveToHistory = true
        chatMessage.dateSent = System.currentTimeMillis() / 1000
        chatMessage.isMarkable = true
        // Sender name and id travel as custom message properties, so receivers can show them
        // without a user lookup.
        chatMessage.setProperty("senderName", senderName)
        chatMessage.setProperty("senderId", senderId)
        try {
            chatDialog.sendMessage(chatMessage)
        } catch (e: SmackException.NotConnectedException) {   // TODO check if need more implementation
            e.printStackTrace()
            throw e
        }

    }

    /**
     * Asks the joined group which occupants are online over the chat connection, drops the sender,
     * and sends a push event to the rest. Each of the three caught exceptions is printed and
     * leaves the list null. When the list is empty, or holds only the sender, the method just logs
     * and the callback is never called.
     */
    fun sendPushNotification(callback: QBEntityCallback<QBEvent>, messageSenderId: Int, senderName: String, message: String, dialog: QBChatDialog) {
        //create users array
        val userIds = StringifyArrayList<Int>()

        var occupantsIdsOnline: MutableCollection<Int>? = null
        try {
            occupantsIdsOnline = dialog.requestOnlineUsers()
        } catch (e: XMPPException.XMPPErrorException) {
            e.printStackTrace()
        } catch (e: SmackException.NotConnectedException) {
            e.printStackTrace()
        } catch (e: SmackException.NoResponseException) {
            e.printStackTrace()
        }

        // If the online-users request fails, the list stays null and the caller's callback gets
        // the error.
        if (occupantsIdsOnline == null) {
            callback.onError(QBResponseException(0, "online users not known"))
        } else if (occupantsIdsOnline.isEmpty()) {
            Log.d("push", "no online users to send push")
        } else {
            // the sender does not get a push for its own message
            occupantsIdsOnline.remove(messageSenderId)
            userIds.addAll(occupantsIdsOnline)
            if (userIds.isEmpty()) {
                Log.d("push", "no user online to send")
            } else {    //build event object
                val event = QBEvent()

                event.userIds = userIds
                // The event is sent to the development push environment.
                event.environment = QBEnvironment.DEVELOPMENT
                event.notificationType = QBNotificationType.PUSH

                // For example, sender "Coach" with message "hi" gives the push text "Coach: hi".
                event.message = senderName + ": " + message

                QBPushNotifications.createEvent(event).performAsync(callback)
            }
        }
    }

    fun getDialog(callback: QBEntityCallback<ArrayList<QBChatDialog>>, limit: Int, skip: Int) {
        val requestBuilder = QBRequestGetBuilder()
        // Paged listing: limit 20 with skip 40 returns the third page of 20 dialogs.
        requestBuilder.limit = limit
        requestBuilder.skip = skip


        QBRestChatService.getChatDialogs(null, requestBuilder).performAsync(callback)
    }

    fun getDialogFilterByAttribute(callback: QBEntityCallback<ArrayList<QBChatDialog>>, limit: Int, skip: Int, attribute: String, attributeValue: String) {
        val requestBuilder = QBRequestGetBuilder()
        requestBuilder.limit = limit
        requestBuilder.skip = skip

        // The first rule keeps only dialogs whose custom data has class occupantData, as every
        // create method here sets. The second matches one key in that data; for example, attribute
        // "advertId" with value "17" finds dialogs made by the ads create methods for that advert.
        requestBuilder.addRule("data[class_name]", "eq", "occupantData")
        requestBuilder.addRule("data[$attribute]", "eq", attributeValue)

        QBRestChatService.getChatDialogs(null, requestBuilder).performAsync(callback)
    }

    fun uploadFile(filePic: File, callBack: QBProgressCallback, pictureCallback: QBEntityCallback<QBFile>,type: String) {
        // The true flag uploads the file with public access and null sets no tags; progress goes
        // to callBack and the stored QBFile goes to pictureCallback.
        QBContent.uploadFileTask(filePic, true, null, callBack).performAsync(pictureCallback)
    }

    @Throws(SmackException.NotConnectedException::class)
    fun sendMessageWithFiles(chatDialog: QBChatDialog, message: String, senderName: String, senderId: String, url: String, type: String) {

        // Only a URL is attached; the file itself is not uploaded here, so its content must
        // already be stored, for instance through uploadFile.
        val attachment = QBAttachment(type)
        attachment.url = url


        val attachments = ArrayList<QBAttachment>()
        attachments.add(attachment)

        val chatMessage = QBChatMessage()
        chatMessage.body = message
        chatMessage.isSaveToHistory = true
        chatMessage.dateSent = System.currentTimeMillis() / 1000
        chatMessage.isMarkable = true
        chatMessage.setProperty("senderName", senderName)
        chatMessage.setProperty("senderId", senderId)
        // The message carries the same sender properties and timestamp rules as the text-only
        // overload, plus this single attachment.
        chatMessage.attachments = attachments
        try {
            chatDialog.sendMessage(chatMessage)
        } catch (e: SmackException.NotConnectedException) {
            e.printStackTrace()
            throw e
        }

    }

    fun joinChat(dialog: QBChatDialog, callback: QBEntityCallback<*>) {

        val history = DiscussionHistory()
        // Joins with no room history replayed, in the same way as joinGroup.
        history.maxStanzas = 0
        dialog.join(history, callback)
    }

}
