/*
 * Adapts a QuickBlox dialog to ChatKit's IDialog for the dialog list, keeping the source
 * QBChatDialog, which may be null.
 */
package com.tallevio.trainersstation.model.chat

import com.quickblox.chat.model.QBChatDialog
import com.stfalcon.chatkit.commons.models.IDialog

import java.util.ArrayList

class Dialog(override val id: String,
             override val dialogName: String,
             override val dialogPhoto: String,
             override val users: ArrayList<Author>,
             override var lastMessage: Message?,
             override var unreadCount: Int, var dialog: QBChatDialog?) : IDialog<Message>
