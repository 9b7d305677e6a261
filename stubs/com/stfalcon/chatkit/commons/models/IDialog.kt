// Stands for ChatKit's IDialog: one conversation of a dialogs list.
package com.stfalcon.chatkit.commons.models

interface IDialog<MESSAGE : IMessage> {
    val id: String
    val dialogPhoto: String
    val dialogName: String
    val users: List<IUser>
    val lastMessage: MESSAGE?
    val unreadCount: Int
}
