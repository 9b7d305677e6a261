// Stands for ChatKit's MessagesListAdapter: the messages list's adapter, newest message at position 0.
package com.stfalcon.chatkit.messages

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.stfalcon.chatkit.commons.ImageLoader
import com.stfalcon.chatkit.commons.models.IMessage

/**
 * Keeps only messages in its list. Unlike ChatKit's adapter, it adds no date header rows between
 * days, so every position holds a message and the item count equals the message count.
 */
class MessagesListAdapter<MESSAGE : IMessage>(
    private val senderId: String, private val holders: MessageHolders, private val imageLoader: ImageLoader?
) : RecyclerView.Adapter<MessageHolders.BaseMessageViewHolder<MESSAGE>>() {
    private val items = ArrayList<MESSAGE>()
    private var recyclerView: RecyclerView? = null
    private var onMessageClickListener: OnMessageClickListener<MESSAGE>? = null
    private var loadMoreListener: OnLoadMoreListener? = null

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = items[position].let { holders.viewTypeOf(it, it.user.id == senderId) }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        holders.create(parent, viewType, imageLoader) as MessageHolders.BaseMessageViewHolder<MESSAGE>

    override fun onBindViewHolder(holder: MessageHolders.BaseMessageViewHolder<MESSAGE>, position: Int) {
        val message = items[position]
        holder.onBind(message)
        holder.itemView.setOnClickListener { onMessageClickListener?.onMessageClick(message) }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    /** Adds a new message at the bottom of the list (position 0), scrolling to it when asked. */
    fun addToStart(message: MESSAGE, scroll: Boolean) {
        items.add(0, message)
        notifyItemInserted(0)
        if (scroll) recyclerView?.scrollToPosition(0)
    }

    /** Adds older messages above the others; reverse turns an oldest-first list newest-first. */
    fun addToEnd(messages: List<MESSAGE>, reverse: Boolean) {
        val start = items.size
        items.addAll(if (reverse) messages.reversed() else messages)
        notifyItemRangeInserted(start, messages.size)
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    fun setOnMessageClickListener(listener: OnMessageClickListener<MESSAGE>?) {
        onMessageClickListener = listener
    }

    fun setLoadMoreListener(listener: OnLoadMoreListener?) {
        loadMoreListener = listener
    }

    internal fun loadMore(page: Int) = loadMoreListener?.onLoadMore(page, items.size)

    interface OnMessageClickListener<MESSAGE : IMessage> {
        fun onMessageClick(message: MESSAGE)
    }

    interface OnLoadMoreListener {
        fun onLoadMore(page: Int, totalItemsCount: Int)
    }
}
