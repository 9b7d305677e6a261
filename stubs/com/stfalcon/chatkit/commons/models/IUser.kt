// Stands for ChatKit's IUser: the author of a chat message.
package com.stfalcon.chatkit.commons.models

interface IUser {
    val id: String
    val name: String
    val avatar: String?
}
