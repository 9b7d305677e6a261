/*
 * Binds an incoming voice message row on ChatKit's text holder: sets the time label from the
 * creation time and hands the voice URL and row view to MediaPlayerManager.
 */
package com.tallevio.trainersstation.model.chat

import android.view.View
import android.widget.TextView

import com.stfalcon.chatkit.messages.MessageHolders
import com.stfalcon.chatkit.utils.DateFormatter
import com.tallevio.trainersstation.R
import com.tallevio.trainersstation.util.MediaPlayerManager

class IncomingVoiceMessageViewHolder(itemView: View, payload: Any?) : MessageHolders.IncomingTextMessageViewHolder<Message>(itemView, payload) {

    private val tvTime: TextView = itemView.findViewById(R.id.time)

    override fun onBind(message: Message) {
        super.onBind(message)

        tvTime.text = DateFormatter.format(message.createdAt, DateFormatter.Template.TIME)

        val audio = message.voice

        // The !! throws when voice is null, so this holder suits only messages that carry voice.
        val url = audio!!.url
        MediaPlayerManager(url, itemView)
    }
}
