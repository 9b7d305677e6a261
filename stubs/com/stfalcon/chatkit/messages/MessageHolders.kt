// Stands for ChatKit's MessageHolders: row layouts and view holders of the messages list by content type.
package com.stfalcon.chatkit.messages

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.stfalcon.chatkit.commons.ImageLoader
import com.stfalcon.chatkit.commons.models.IMessage
import com.stfalcon.chatkit.commons.models.MessageContentType
import com.stfalcon.chatkit.utils.DateFormatter
import com.tallevio.trainersstation.R

/**
 * Picks a row kind for each message, checking custom content types first, and builds its holder by
 * reflection. Each built-in layout starts at 0 here, so a kind whose setter was never called has
 * nothing to inflate, whereas ChatKit gives every built-in kind its own bundled default layout.
 */
class MessageHolders {
    private class Row(val holder: Class<*>, var layout: Int)
    private class Custom(val type: Byte, val incoming: Row, val outcoming: Row, val checker: ContentChecker<IMessage>)

    private val rows = arrayOf(
        Row(IncomingTextMessageViewHolder::class.java, 0), Row(OutcomingTextMessageViewHolder::class.java, 0),
        Row(IncomingImageMessageViewHolder::class.java, 0), Row(OutcomingImageMessageViewHolder::class.java, 0)
    )
    private val customs = ArrayList<Custom>()

    fun setIncomingTextLayout(layout: Int) = apply { rows[0].layout = layout }
    fun setOutcomingTextLayout(layout: Int) = apply { rows[1].layout = layout }
    fun setIncomingImageLayout(layout: Int) = apply { rows[2].layout = layout }
    fun setOutcomingImageLayout(layout: Int) = apply { rows[3].layout = layout }

    @Suppress("UNCHECKED_CAST")
    fun <TYPE : MessageContentType> registerContentType(
        type: Byte, incomingHolder: Class<out BaseMessageViewHolder<TYPE>>, incomingLayout: Int,
        outcomingHolder: Class<out BaseMessageViewHolder<TYPE>>, outcomingLayout: Int, contentChecker: ContentChecker<*>
    ) = apply {
        customs.add(Custom(type, Row(incomingHolder, incomingLayout), Row(outcomingHolder, outcomingLayout),
            contentChecker as ContentChecker<IMessage>))
    }

    /** View type: index of the row kind (even incoming, odd outgoing); custom kinds follow the four built-in ones. */
    internal fun viewTypeOf(message: IMessage, outgoing: Boolean): Int {
        val out = if (outgoing) 1 else 0
        customs.forEachIndexed { i, c -> if (c.checker.hasContentFor(message, c.type)) return 4 + 2 * i + out }
        return if (message is MessageContentType.Image && !message.imageUrl.isNullOrEmpty()) 2 + out else out
    }

    internal fun create(parent: ViewGroup, viewType: Int, imageLoader: ImageLoader?): BaseMessageViewHolder<*> {
        val row = if (viewType < 4) rows[viewType] else customs[(viewType - 4) / 2].let { if (viewType % 2 == 0) it.incoming else it.outcoming }
        val view = LayoutInflater.from(parent.context).inflate(row.layout, parent, false)
        val holder = try {
            row.holder.getConstructor(View::class.java, Any::class.java).newInstance(view, null)
        } catch (e: NoSuchMethodException) {
            row.holder.getConstructor(View::class.java).newInstance(view)
        } as BaseMessageViewHolder<*>
        holder.imageLoader = imageLoader
        return holder
    }

    /** Decides whether a message is shown by the holders registered for a custom content type. */
    interface ContentChecker<MESSAGE : IMessage> {
        fun hasContentFor(message: MESSAGE, type: Byte): Boolean
    }

    /** Binds the views a row layout has: text (messageText), time (messageTime) and picture (image). */
    abstract class BaseMessageViewHolder<MESSAGE : IMessage>(itemView: View, val payload: Any?) : RecyclerView.ViewHolder(itemView) {
        var imageLoader: ImageLoader? = null

        /**
         * Fills only the text, time and picture views. Unlike ChatKit's incoming holders, this
         * never loads the sender's avatar.
         */
        open fun onBind(message: MESSAGE) {
            itemView.findViewById<TextView?>(R.id.messageText)?.text = message.text
            itemView.findViewById<TextView?>(R.id.messageTime)?.text = DateFormatter.format(message.createdAt, DateFormatter.Template.TIME)
            val image = itemView.findViewById<ImageView?>(R.id.image)
            if (image != null && message is MessageContentType.Image) imageLoader?.loadImage(image, message.imageUrl, payload)
        }
    }

    open class IncomingTextMessageViewHolder<MESSAGE : IMessage>(itemView: View, payload: Any?) : BaseMessageViewHolder<MESSAGE>(itemView, payload)
    open class OutcomingTextMessageViewHolder<MESSAGE : IMessage>(itemView: View, payload: Any?) : BaseMessageViewHolder<MESSAGE>(itemView, payload)
    open class IncomingImageMessageViewHolder<MESSAGE : MessageContentType.Image>(itemView: View, payload: Any?) : BaseMessageViewHolder<MESSAGE>(itemView, payload)
    open class OutcomingImageMessageViewHolder<MESSAGE : MessageContentType.Image>(itemView: View, payload: Any?) : BaseMessageViewHolder<MESSAGE>(itemView, payload)
}
