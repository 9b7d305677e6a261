/*
 * Shows notification records as rows. RecyclerView calls onCreateViewHolder to inflate
 * notification_row, then onBindViewHolder passes the row position to ViewHolder.bind. bind fills
 * the title, date and time from itemsList and sets a click handler. Tapping a row opens
 * OrderDetailsScreen with the notification's order id under the orderId extra, the same key the
 * order list adapter uses.
 */
package com.tallevio.trainersstation.view.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tallevio.trainersstation.R
import com.tallevio.trainersstation.model.NotificationModel
import com.tallevio.trainersstation.view.OrderDetailsScreen

class NotificationListAdapter(val context: Context, val itemsList: List<NotificationModel>) :
    RecyclerView.Adapter<NotificationListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.notification_row, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int {
        return try {
            if (itemsList.isNullOrEmpty()) 0 else itemsList.size
        } catch (e: Exception) {
            0
        }
    }

    /**
     * Declared inner so bind can read the adapter's itemsList and context directly.
     */
    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        private val titleTV: TextView = view.findViewById(R.id.titleTV)
        private val dateTV: TextView = view.findViewById(R.id.dateTV)
        private val timeTV: TextView = view.findViewById(R.id.timeTV)
        private val normalBtn: Button = view.findViewById(R.id.normalBtn)

        @SuppressLint("SetTextI18n")
        fun bind(position: Int) {
            titleTV.text = itemsList[position].s_title
            // dt_modified_date is split on spaces, with the first piece going to dateTV and the
            // second to timeTV, so a value 'A B' shows A and B; a null date shows a single space.
            dateTV.text = itemsList[position].dt_modified_date?.split(" ")?.get(0) ?: " "
            timeTV.text = itemsList[position].dt_modified_date?.split(" ")?.get(1) ?: " "


            view.setOnClickListener {
                val intent = Intent(context, OrderDetailsScreen::class.java)
                intent.putExtra("orderId", itemsList[position].fk_i_order_id.toString())
                context.startActivity(intent)
            }

        }
    }

}
