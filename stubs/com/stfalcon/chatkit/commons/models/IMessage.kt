// Stands for ChatKit's IMessage: one message shown by MessagesListAdapter.
package com.stfalcon.chatkit.commons.models

import java.util.Date

interface IMessage {
    val id: String
    val text: String?
    val user: IUser
    val createdAt: Date
}
