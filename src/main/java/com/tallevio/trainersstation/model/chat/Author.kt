package com.tallevio.trainersstation.model.chat

import com.stfalcon.chatkit.commons.models.IUser

/**
 * The chat user shown with a message: the chat id, the sender's name, an avatar URL if any, and
 * whether the user is online.
 */
class Author(override val id: String, override val name: String, override val avatar: String?, val online: Boolean) : IUser
