/*
 * Runs the chat screen for one order. On creation it reads the order from the intent, builds the
 * message list, and then finds the order's dialog. If the chat connection is already up it looks
 * the dialog up at once; if not, it signs in, or signs up after an unauthorized reply, then logs
 * in to chat with the session token and looks the dialog up. Once the dialog is found it is
 * joined, a live message listener is attached and the history is loaded, and every incoming chat
 * message is turned into a list item. Text goes straight to ChatModel, while picked images and
 * recorded audio are uploaded first and then sent as a message that carries the file's public URL.
 */
package com.tallevio.trainersstation.viewModel

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.esafirm.imagepicker.features.ImagePicker
import com.esafirm.imagepicker.features.ReturnMode
import com.google.gson.Gson
import com.quickblox.auth.session.QBSessionManager
import com.quickblox.chat.exception.QBChatException
import com.quickblox.chat.listeners.QBChatDialogMessageListener
import com.quickblox.chat.model.QBChatDialog
import com.quickblox.chat.model.QBChatMessage
import com.quickblox.content.model.QBFile
import com.quickblox.core.QBEntityCallback
import com.quickblox.core.QBProgressCallback
import com.quickblox.core.exception.QBResponseException
import com.quickblox.users.model.QBUser
import com.stfalcon.chatkit.commons.ImageLoader
import com.stfalcon.chatkit.messages.MessageHolders
import com.stfalcon.chatkit.messages.MessageInput
import com.stfalcon.chatkit.messages.MessagesListAdapter
import com.tallevio.camion.views.activities.SinglePhotoViewActivity
import com.tallevio.trainersstation.R
import com.tallevio.trainersstation.databinding.ActivityChatScreenBinding
import com.tallevio.trainersstation.model.LoginModelAuth
import com.tallevio.trainersstation.model.OrderModel
import com.tallevio.trainersstation.model.chat.Author
import com.tallevio.trainersstation.model.chat.ChatModel
import com.tallevio.trainersstation.model.chat.IncomingVoiceMessageViewHolder
import com.tallevio.trainersstation.model.chat.Message
import com.tallevio.trainersstation.model.chat.OutcomingVoiceMessageViewHolder
import com.tallevio.trainersstation.util.HoldingButtonManagement
import com.tallevio.trainersstation.util.LoginClass
import com.tallevio.trainersstation.util.MyProgressBar
import com.tallevio.trainersstation.view.ChatScreenActivity
import io.reactivex.disposables.Disposable
import java.io.File
import java.io.InputStream
import java.net.HttpURLConnection
import java.sql.Timestamp
import java.util.Date
import org.jivesoftware.smack.SmackException

/**
 * Holds the activity and its binding, and serves as the ContentChecker the list adapter asks when
 * deciding whether a message uses the voice holders.
 */
class ChatActivityVM(var mActivity: ChatScreenActivity, var mBinding: ActivityChatScreenBinding) : ViewModel(),
    MessageHolders.ContentChecker<Message> {
    private val TAG = "ChatActivityVM"
    private lateinit var myProgressBar: MyProgressBar
    /**
     * Copied from LoginClass at creation. Its email, password, username, phone and QuickBlox id
     * feed both sign-in and sign-up.
     */
    private var user: LoginModelAuth? = null
    private lateinit var messagesAdapter: MessagesListAdapter<Message>
    private lateinit var senderName: String
    /**
     * Starts as the stored QuickBlox id and is replaced by the id that sign-in returns. The
     * adapter keeps the value it was given in setAdapter, so a later change here does not reach
     * the adapter.
     */
    private lateinit var senderId: String
    private lateinit var messageCallback: QBChatDialogMessageListener
    private lateinit var getChannelByIdCallback: QBEntityCallback<ArrayList<QBChatDialog>>
    private var chatModel: ChatModel = ChatModel()
    private lateinit var loginToChatCallBack: QBEntityCallback<*>
    private lateinit var signInCallback: QBEntityCallback<QBUser>
    private lateinit var imageLoader: ImageLoader
    private lateinit var loadHistoryCallback: QBEntityCallback<ArrayList<QBChatMessage>>
    private lateinit var joinDialogCallback: QBEntityCallback<*>
    private lateinit var uploadProgressCallback: QBProgressCallback
    private lateinit var uploadFileCallBack: QBEntityCallback<QBFile>
    private lateinit var downloadCallback: QBEntityCallback<InputStream>
    /**
     * Null until the dialog lookup finds the dialog whose id matches chatDialogId. Sending,
     * joining, history and attachment sends all dereference it with !!.
     */
    private var chatDialogMain: QBChatDialog? = null
    /**
     * Key under which the voice holders are registered. hasContentFor checks for this same value.
     */
    private val CONTENT_TYPE_VOICE: Byte = 1
    private lateinit var chatLogoutCallback: QBEntityCallback<Void>
    private var disposable: Disposable? = null
    /**
     * Item count read at the moment the list asks to load more, and compared with history.
     */
    private var total: Int = 0
    /**
     * Size of the last history batch that loaded, which the load-more listener uses as its target
     * count.
     */
    private var history = 0
    /**
     * Order parsed from the intent's JSON. Its s_dialog_id chooses the dialog and its i_status can
     * make the chat read-only.
     */
    private var regOrder: OrderModel? = null
    private var chatDialogId: String? = null
    /**
     * Rebuilt from scratch on every convertToMessage call, so it only ever holds the latest batch.
     */
    private var newList: MutableList<Message> = mutableListOf()
    private var phone: String? = null

    init {
        myProgressBar = MyProgressBar(mActivity)
        // This line sits outside the try block, so a missing logged-in user or full name throws
        // out of the constructor itself.
        user = LoginClass.login.user!!
        senderName = user!!.s_fullname!!
        senderId = user!!.i_quickblox_id.toString()

        // INVISIBLE hides the menu button but keeps its space in the top bar, which keeps the
        // title where it is.
        mBinding.topBar.findViewById<Button>(R.id.menuBtn).visibility = View.INVISIBLE
        mBinding.topBar.findViewById<RelativeLayout>(R.id.backBtn).findViewById<ImageView>(R.id.backBtnImage).setImageResource(R.drawable.ic_back)
        mBinding.topBar.findViewById<RelativeLayout>(R.id.backBtn).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Chat logout is requested before the screen closes, once the callbacks are set up.
                // Its result is only logged.
                if (::chatLogoutCallback.isInitialized) chatModel.logout(chatLogoutCallback)
                mActivity.finish()
            }
        })
        try {
            // A missing or unparsable ORDER extra makes the following lines throw, and the catch
            // below then shows the error toast.
            regOrder =
                Gson().fromJson(mActivity.intent.getStringExtra(ChatScreenActivity.ORDER), OrderModel::class.java)
            chatDialogId = regOrder!!.s_dialog_id

            if (regOrder != null)
                mBinding.topBar.findViewById<TextView>(R.id.titleTV).text = mActivity.getString(R.string.chat)
            // A status of 6 or above hides the input row, so the user can only read the chat. A
            // null status throws into the catch.
            if (regOrder!!.i_status!! >= 6) {
                mBinding.inputHolder.visibility = View.GONE
            }

            // The adapter must exist before initCallBacks, because the message and history
            // callbacks write into it. The callbacks in turn must exist before sign-in or the
            // dialog lookup, since those calls take the callback fields.
            setAdapter()
            // The progress bar is dismissed by the error branches, by a successful chat login, or
            // once history has loaded.
            myProgressBar.show()
            initCallBacks()
            // checkOnline returns a nullable value, and a null here throws into the catch.
            if (isUserOnline()!!) {
                Log.e(TAG, "is Online")
                if (chatDialogId != null) {
                    // When already connected, this path skips sign-in and chat login; the upload
                    // callbacks are then built from the dialog lookup's callback.
                    getChannelById(chatDialogId!!)
                } else {
                    myProgressBar.dismiss()
                    Toast.makeText(
                        mActivity,
                        mActivity.getString(R.string.error_opening_chat),
                        Toast.LENGTH_LONG
                    ).show()
                }
            } else {
                val user = QBUser()
                // The user's password is used as the chat password here and in sign-up, as the
                // server sets it on the chat account, so the two must stay in step.
                user.email = this.user!!.email
                user.password = this.user!!.s_password
                user.id = this.user!!.i_quickblox_id
                // On success the chain runs signInCallback, then loginToChatCallBack, then
                // getChannelById.
                chatModel.signIn(user, signInCallback)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(
                mActivity,
                mActivity.getString(R.string.error_opening_chat),
                Toast.LENGTH_LONG
            ).show()
        }
        // Built whatever the outcome above, and its instance is not kept.
        HoldingButtonManagement(mActivity,mBinding)
    }

    private fun initCallBacks() {
        // No item is added to the list here. The list only grows through the live message listener
        // and history loads.
        mBinding.input.setInputListener(object : MessageInput.InputListener {
            override fun onSubmit(input: CharSequence?): Boolean {
                // The trim predicate removes leading and trailing spaces and control characters,
                // meaning every char with a code at or below ' '. Without the chat connection the
                // text stays in the field, to be sent again.
                try {
                    // chatDialogMain has to be set by the dialog lookup before a message can be
                    // sent.
                    chatModel.sendMessage(chatDialogMain!!, input.toString().trim { it <= ' ' }, senderName, senderId)
                } catch (e: SmackException.NotConnectedException) {
                    return false
                }
                return true
            }
        })
        // The pick comes back as an Intent, which manageActivityResult reads.
        mBinding.pickImage.setOnClickListener {
            ImagePicker.create(mActivity)
                .folderMode(true)
                .returnMode(ReturnMode.ALL)
                .toolbarImageTitle(mActivity.getString(R.string.title_select_image)) // image selection title
                .enableLog(true)
                .single() // single mode
                .theme(R.style.ImagePickerTheme)
                .showCamera(true)
                .start()
        }

        signInCallback = object : QBEntityCallback<QBUser> {
            // The chat login takes the user id with the session token as its password. It does not
            // use the account password.
            override fun onSuccess(qbUser: QBUser, bundle: Bundle) {
                val token = QBSessionManager.getInstance().token
                // log in to the chat with the session token
                val user = QBUser()
                user.id = qbUser.id!!
                user.password = token
                chatModel.loginToChat(user, loginToChatCallBack)
                senderId = qbUser.id!!.toString()
            }


            override fun onError(e: QBResponseException) {
                // Sign-up reuses signInCallback, so a successful sign-up joins the same chat login
                // path. The progress bar stays shown the whole time.
                if (e.httpStatusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    //Unauthorized
                    chatModel.signUp(
                        user!!.s_username!!, user!!.s_password!!,
                        user!!.email!!, user!!.s_mobile_number!!,
                        user!!.s_fullname!!, signInCallback
                    )
                } else {
                    myProgressBar.dismiss()
                    Toast.makeText(mActivity, R.string.error_opening_chat, Toast.LENGTH_LONG).show()
                }
                Log.e(TAG, "onsignInCallbackError: ", e)
            }
        }

        loginToChatCallBack = object : QBEntityCallback<Any> {
            // The progress bar is dismissed before the dialog lookup starts, so joining and the
            // history load run without it.
            override fun onSuccess(result: Any?, bundle: Bundle) {
                if (chatDialogId != null) {
                    myProgressBar.dismiss()
                    getChannelById(chatDialogId!!)
                    // The upload callbacks are built here and built again by
                    // getChannelByIdCallback. Each call replaces the previous objects.
                    initPictureAttachmentCallBack()
                } else {
                    myProgressBar.dismiss()
                    Toast.makeText(
                        mActivity,
                        mActivity.getString(R.string.error_opening_chat),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            override fun onError(error: QBResponseException) {
                Log.e(TAG, "loginToChatCallBack onError: ", error)
                myProgressBar.dismiss()
                Toast.makeText(mActivity, R.string.error_opening_chat, Toast.LENGTH_LONG).show()
            }
        }

        messageCallback = object : QBChatDialogMessageListener {
            // Each live message hides the upload progress bar, so a sent attachment coming back
            // ends that indicator. A message whose attachments are neither image nor audio
            // converts to null and is dropped.
            override fun processMessage(dialogId: String, qbChatMessage: QBChatMessage, sender: Int?) {
                mBinding.hProgressBar.visibility = View.GONE
                convertMessage(qbChatMessage)?.let { messagesAdapter.addToStart(it, true) }
                sendNotif()
            }

            override fun processError(dialogId: String, e: QBChatException, qbChatMessage: QBChatMessage, sender: Int?) {
                Log.e(TAG, "processError: " + e.message.toString())
            }
        }

        getChannelByIdCallback = object : QBEntityCallback<ArrayList<QBChatDialog>> {
            // Only the dialog whose id equals chatDialogId is joined. If no dialog matches,
            // nothing is joined and no listener or history is set up.
            override fun onSuccess(qbChatDialogs: ArrayList<QBChatDialog>, bundle: Bundle) {
                if (qbChatDialogs.isNotEmpty()) {
                    for (dialog in qbChatDialogs) {
                        if (dialog.dialogId == chatDialogId.toString()){
                            chatDialogMain = dialog
                            joinChat(dialog, joinDialogCallback)
                            break
                        }
                    }
                    Log.e(TAG, "onSuccess() getChannelByNameCallback called with: qbChatDialogs = [" + qbChatDialogs + "], bundle = [" + bundle + "]")
                } else {
                    Log.e(TAG, "onSuccess(else)getChannelByNameCallback  called with: qbChatDialogs = [" + qbChatDialogs + "], bundle = [" + bundle + "]")

                }
                // The upload callbacks are prepared whether or not the lookup found the dialog.
                initPictureAttachmentCallBack()
            }

            override fun onError(e: QBResponseException) {
                Log.e(TAG, "getChannelByNameCallback onError: ", e)
                initPictureAttachmentCallBack()
            }
        }

        joinDialogCallback = object : QBEntityCallback<Any> {
            // Success and error run the same three steps, so a failed join still gets the dialog
            // set up, the live listener attached and the history loaded.
            override fun onSuccess(result: Any?, bundle: Bundle) {
                chatModel.initDialogForChat(chatDialogMain!!)
                initMessageListener(chatDialogMain!!)
                loadHistory(chatDialogMain!!, loadHistoryCallback)
                Log.e(TAG, "onSuccess joinDialogCallback: $bundle")
            }

            override fun onError(e: QBResponseException) {
                Log.e(TAG, "joinDialogCallback onError() called with: e = [$e]")
                chatModel.initDialogForChat(chatDialogMain!!)
                initMessageListener(chatDialogMain!!)
                loadHistory(chatDialogMain!!, loadHistoryCallback)
            }
        }

        loadHistoryCallback = object : QBEntityCallback<java.util.ArrayList<QBChatMessage>> {
            // history records the batch size for the load-more check. The converted list is added
            // at the end of the adapter with its reverse flag set to true.
            override fun onSuccess(qbChatMessages: ArrayList<QBChatMessage>?, bundle: Bundle) {
                myProgressBar.dismiss()
                if (qbChatMessages != null) {
                    history = qbChatMessages.size
                    messagesAdapter.addToEnd(convertToMessage(qbChatMessages), true)
                }
            }

            override fun onError(e: QBResponseException) {
                e.printStackTrace()
            }
        }

        chatLogoutCallback = object : QBEntityCallback<Void> {
            override fun onSuccess(result: Void?, bundle: Bundle) {
            }

            override fun onError(error: QBResponseException) {
                Log.d("logout", "problem in logout")
            }
        }
    }

    /**
     * Converts in order and skips messages that convert to null. An exception stops the loop and
     * the items converted so far are returned: with three messages where the second throws, the
     * list holds only the first.
     */
    private fun convertToMessage(list: List<QBChatMessage>): MutableList<Message> {
        newList = mutableListOf()
        try {
            for (message in list) {
                convertMessage(message)?.let { newList.add(it) }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return newList
    }

    /**
     * A message with no attachments becomes a text item. Otherwise the first attachment of type
     * image or audio decides the item, other types are skipped, and null is returned when none
     * match. The sender name comes from the "senderName" property, or "" when it is absent.
     */
    private fun convertMessage(msg: QBChatMessage): Message? {
        if (msg.attachments == null || msg.attachments!!.isEmpty()) {
            return Message(
                msg.id,
                Author(
                    msg.senderId!!.toString(),
                    if (msg.getProperty("senderName") != null) {
                        msg.getProperty("senderName").toString()
                    } else "",
                    null,
                    true
                ),
                msg.body,
                Date(Timestamp(msg.dateSent*1000).time)
            )

        } else {
            for (attachment in msg.attachments) {
                if (attachment.type == "image") {
                    return Message(
                        msg.id,
                        Author(
                            msg.senderId!!.toString(),
                            if (msg.getProperty("senderName") != null) {
                                msg.getProperty("senderName").toString()
                            } else "",
                            null,
                            true
                        ),
                        Message.Image(attachment.url),
                        Date(Timestamp(msg.dateSent*1000).time)
                    )
                } else if (attachment.type == "audio") {
                    return Message(
                        msg.id,
                        Author(
                            msg.senderId!!.toString(),
                            if (msg.getProperty("senderName") != null) {
                                msg.getProperty("senderName").toString()
                            } else "",
                            null,
                            true
                        ),
                        Message.Voice(
                            attachment.url,
                            attachment.duration
                        ),
                        Date(Timestamp(msg.dateSent*1000).time)
                    )
                }
            }
            return null
        }
    }

    private fun setAdapter() {
        imageLoader = object : ImageLoader {
            override fun loadImage(imageView: ImageView?, url: String?, payload: Any?) {
                // Html.fromHtml decodes HTML entities in the URL first, so "&amp;" becomes "&".
                // Images are scaled to 400×400 and show a placeholder until they load.
                Glide.with(mActivity).load(Html.fromHtml(url).toString())
                    .apply(RequestOptions().placeholder(R.drawable.ic_placeholder).override(400, 400))
                    .into(imageView!!)
            }
        }

        var holders = MessageHolders()
        holders.setIncomingTextLayout(R.layout.item_custom_incoming_message)
        holders.setOutcomingTextLayout(R.layout.item_custom_outcoming_message)

        holders.setIncomingImageLayout( R.layout.item_custom_incoming_image_message)
        holders.setOutcomingImageLayout(R.layout.item_custom_outcoming_image_message)

        // Voice items use their own incoming and outgoing holders and layouts, chosen through
        // hasContentFor on this object.
        holders.registerContentType(
            CONTENT_TYPE_VOICE,
            IncomingVoiceMessageViewHolder::class.java,
            R.layout.item_custom_incoming_voice_message,
            OutcomingVoiceMessageViewHolder::class.java,
            R.layout.item_custom_outcoming_voice_message, this
        )

        // senderId here is still the stored id, because setAdapter runs before any sign-in result.
        this.messagesAdapter = MessagesListAdapter(senderId, holders, imageLoader)
        messagesAdapter.setLoadMoreListener(object: MessagesListAdapter.OnLoadMoreListener{
            override fun onLoadMore(page: Int, totalItemsCount: Int) {
                total = messagesAdapter.itemCount
                // Example: with history at 100 and 40 items shown, the list is cleared and the
                // history is loaded again. With 100 or more shown, nothing happens.
                if (total < history) {
                    messagesAdapter.clear()
                    loadHistory(chatDialogMain!!, loadHistoryCallback)
                }
            }
        })

        messagesAdapter.setOnMessageClickListener(object :MessagesListAdapter.OnMessageClickListener<Message>{
            override fun onMessageClick(message: Message) {
                // Only image URLs that contain "api.quickblox.com" open full screen, passed under
                // the "imageUrl" extra. A click on any other message does nothing.
                if (!(message.imageUrl.isNullOrEmpty())){
                    if (message.imageUrl!!.contains("api.quickblox.com")){
                        try {
                            val i = Intent(mActivity,SinglePhotoViewActivity::class.java)
                            i.putExtra("imageUrl",message.imageUrl)
                            mActivity.startActivity(i)
                        }catch (e:Exception){
                            e.printStackTrace()
                        }
                    }
                }
            }
        })
        mBinding.messages.setAdapter(messagesAdapter)
    }

    //Holders methods
    override fun hasContentFor(message: Message, type: Byte): Boolean {
        // A text message has a null voice and returns false. An audio attachment with a non-empty
        // URL returns true and gets the voice holders.
        return type == CONTENT_TYPE_VOICE && message.voice != null && message.voice!!.url.isNotEmpty()
    }

    private fun loadHistory(
        chatDialog: QBChatDialog,
        loadMessageCallback: QBEntityCallback<ArrayList<QBChatMessage>>
    ) {
        chatModel.loadHistory(chatDialog, loadMessageCallback)
    }

    /**
     * Creates fresh upload callbacks on each call. Uploads started from manageActivityResult or
     * uploadAudioFile depend on these fields being set.
     */
    private fun initPictureAttachmentCallBack() {
        uploadProgressCallback = object : QBProgressCallback {
            override fun onProgressUpdate(progress: Int) {

            }

        }

        uploadFileCallBack = object : QBEntityCallback<QBFile> {
            override fun onSuccess(qbFile: QBFile?, bundle: Bundle?) {
                // The file's public URL is handed on, and downloadFile sends it as a chat message.
                downloadFile(qbFile!!.publicUrl, qbFile)
            }

            override fun onError(e: QBResponseException) {
                mBinding.hProgressBar.visibility = View.GONE
                Toast.makeText(mActivity, R.string.error_upload_attachment, Toast.LENGTH_LONG).show()
                e.printStackTrace()
            }

        }

        downloadCallback = object : QBEntityCallback<InputStream> {
            override fun onSuccess(inputStream: InputStream, bundle: Bundle) {
            }

            override fun onError(e: QBResponseException) {
            }
        }
    }

    /**
     * Nothing is downloaded here. The method sends an empty-body message that carries the URL,
     * typed by the file's content type: "image/jpeg" contains "image" and is sent as an image. A
     * type with neither word sends nothing.
     */
    private fun downloadFile(url: String, qbfile: QBFile?) {
        try {
            if (qbfile != null) {
                if (qbfile.contentType.contains("image")) {
                    chatModel.sendMessageWithFiles(chatDialogMain!!, "",senderName,senderId, url, "image")
                } else if (qbfile.contentType.contains("audio")) {
                    chatModel.sendMessageWithFiles(chatDialogMain!!, "",senderName,senderId, url, "audio")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // On failure the upload bar is hidden here, because no live message will arrive to
            // hide it.
            mBinding.hProgressBar.visibility = View.GONE
            Toast.makeText(mActivity, R.string.error_upload_attachment, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Takes the first picked image. The bar shown here stays up until that message comes back
     * through the listener or the upload fails.
     */
    public fun manageActivityResult(data: Intent?) {
        val result = ImagePicker.getFirstImageOrNull(data)
        val mediaFile = File(result!!.path)
        mBinding.hProgressBar.visibility = View.VISIBLE
        chatModel.uploadFile(mediaFile, uploadProgressCallback, uploadFileCallBack, "image")
    }

    public fun uploadAudioFile(mDestFile: File?) {
        // A null or missing file is ignored without any message to the user. Otherwise the file
        // name is shown before the upload starts.
        if (mDestFile != null && mDestFile.exists()) {
            Toast.makeText(mActivity, mDestFile.name, Toast.LENGTH_SHORT).show()
            mBinding.hProgressBar.visibility = View.VISIBLE
            chatModel.uploadFile(mDestFile, uploadProgressCallback, uploadFileCallBack, "audio")
        }
    }

    //chat functions
    private fun getChannelById(chatDialogId: String) {
        // The dialog id is passed as the lookup value, and the callback then keeps only the dialog
        // whose id matches exactly.
        chatModel.getDialogWithName(chatDialogId, getChannelByIdCallback)
    }

    private fun isUserOnline(): Boolean? {
        return chatModel.checkOnline()
    }

    private fun joinChat(chatDialog: QBChatDialog, joinDialogCallBack: QBEntityCallback<*>) {
        // Stored before the join so that joinDialogCallback's !! reads this dialog on both success
        // and error.
        chatDialogMain = chatDialog
        chatModel.joinChat(chatDialog, joinDialogCallBack)
    }

    private fun initMessageListener(chatDialog: QBChatDialog) {
        chatModel.addMessageListener(chatDialog, messageCallback)
    }


    private fun sendNotif(){

    }
}
