// Stands for ChatKit's MessagesList: a RecyclerView that shows a MessagesListAdapter bottom-up and asks it for older messages.
package com.stfalcon.chatkit.messages

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.stfalcon.chatkit.commons.models.IMessage

class MessagesList @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    RecyclerView(context, attrs, defStyle) {

    fun <MESSAGE : IMessage> setAdapter(adapter: MessagesListAdapter<MESSAGE>) {
        val manager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true)
        layoutManager = manager
        var page = 0
        var askedAt = -1
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The oldest message is in sight: ask once per list size for the ones before it.
                val count = adapter.itemCount
                if (count > 0 && count != askedAt && manager.findLastVisibleItemPosition() >= count - 1) {
                    askedAt = count
                    post { adapter.loadMore(++page) }
                }
            }
        })
        super.setAdapter(adapter)
    }
}
