// Stands for ChatKit's MessageContentType: marks messages with other content than text.
package com.stfalcon.chatkit.commons.models

interface MessageContentType : IMessage {
    /** A message carrying a picture; a null url means it has none. */
    interface Image : IMessage {
        val imageUrl: String?
    }
}
