/*
 * Binds outgoing voice messages by reusing ChatKit's outgoing text holder, then sets the time
 * label and passes the voice URL and row view to MediaPlayerManager.
 */
package com.tallevio.trainersstation.model.chat

import android.view.View
import android.widget.TextView
import com.stfalcon.chatkit.messages.MessageHolders
import com.stfalcon.chatkit.utils.DateFormatter
import com.tallevio.trainersstation.R
import com.tallevio.trainersstation.util.MediaPlayerManager

class OutcomingVoiceMessageViewHolder(itemView: View, payload: Any?) :
    MessageHolders.OutcomingTextMessageViewHolder<Message>(itemView, payload) {
    private val tvTime: TextView = itemView.findViewById(R.id.time)
    override fun onBind(message: Message) {
        super.onBind(message)
        tvTime.text = DateFormatter.format(message.createdAt, DateFormatter.Template.TIME)
        // The non-null assertion throws if a message without voice is bound, so only voice
        // messages may reach this holder.
        MediaPlayerManager(
            message.voice!!.url,
            itemView
        )

    }
}
