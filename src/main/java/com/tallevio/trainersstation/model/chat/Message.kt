/*
 * Models one chat message for ChatKit as text, image or voice. Each constructor fills only its own
 * payload and leaves the others null. The image itself stays private and is exposed only as a URL.
 */
package com.tallevio.trainersstation.model.chat

import com.stfalcon.chatkit.commons.models.IMessage
import com.stfalcon.chatkit.commons.models.MessageContentType
import java.util.Date

class Message : IMessage, MessageContentType, MessageContentType.Image {
    override val id: String
    override var text: String? = null
    override val user: Author
    private var image: Image? = null
    var voice: Voice? = null
    override var createdAt: Date
    /**
     * Null unless the image constructor or setImage supplied an image.
     */
    override val imageUrl: String?
        get() = image?.url

    constructor(id: String, user: Author, text: String, createdAt: Date = Date()) {
        this.id = id
        this.text = text
        this.user = user
        this.createdAt = createdAt
    }

    /**
     * Leaves text null, so any code reading text must handle voice messages.
     */
    constructor(id: String, user: Author, voice: Voice, createdAt: Date) {
        this.id = id
        this.user = user
        this.voice = voice
        this.createdAt = createdAt
    }

    constructor(id: String, user: Author, image: Image, createdAt: Date) {
        this.id = id
        this.user = user
        this.image = image
        this.createdAt = createdAt

    }

    fun setImage(image: Image) {
        this.image = image
    }

    /**
     * Returns the constant "Sent", whatever the message.
     */
    val status: String
        get() = "Sent"

    class Image(val url: String)
    class Voice(val url: String,val duration: Int)

}
