/*
 * Shows order records as order_row rows. bind fills in the trainer, the localized course name, the
 * price, the session count, and the creation date and time from the item at the given position.
 * The inner ViewHolder reads the adapter's context and itemsList directly. Tapping a row opens
 * OrderDetailsScreen with the order's pk_i_id, converted to a string, under the orderId extra.
 */
package com.tallevio.trainersstation.view.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tallevio.trainersstation.R
import com.tallevio.trainersstation.model.OrderModel
import com.tallevio.trainersstation.util.Shared
import com.tallevio.trainersstation.view.OrderDetailsScreen

class OrderListAdapter(val context: Context, val itemsList: List<OrderModel>) :
    RecyclerView.Adapter<OrderListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.order_row, parent, false)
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

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        private val trainerNameTV = view.findViewById<TextView>(R.id.trainerNameTV)
        private val courseTitleTV = view.findViewById<TextView>(R.id.courseTitleTV)
        private val coursePriceTV = view.findViewById<TextView>(R.id.coursePriceTV)
        private val courseSessionCountTV = view.findViewById<TextView>(R.id.courseSessionCountTV)
        // The time text is shown in the dateTV view and the date in the timeTV view
        private val timeTV = view.findViewById<TextView>(R.id.dateTV)
        private val dateTV = view.findViewById<TextView>(R.id.timeTV)

        @SuppressLint("SetTextI18n")
        fun bind(position: Int) {
            trainerNameTV.text = itemsList[position].s_trainer_name
            itemsList[position].apply {

                // Shared.defaultLanguage is read at bind time, so rows bound after it changes pick
                // the other name; any value other than "ar" falls back to the English name.
                courseTitleTV.text =
                    if (Shared.defaultLanguage == "ar")
                        s_course_name_ar
                    else
                        s_course_name_en
                // Takes the second space-separated piece, splits it on colons and joins hour and
                // minute with a space, so a time part of 14:05:30 shows as 14 05; dt_created_date
                // must be non-null here.
                timeTV.text = "${this.dt_created_date!!.split(" ")[1].split(":")[0]} ${this.dt_created_date.split(" ")[1].split(":")[1]}"
                dateTV.text = this.dt_created_date.split(" ")[0]
                // Appends the localized session and riyal strings after the raw numbers.
                courseSessionCountTV.text = "$i_course_lessons_count ${context.getString(R.string.session)}"
                coursePriceTV.text = "$d_course_price ${context.getString(R.string.riyal)}"
            }

            view.setOnClickListener {
                val intent = Intent(context, OrderDetailsScreen::class.java)
                intent.putExtra("orderId", itemsList[position].pk_i_id.toString())
                context.startActivity(intent)
            }

        }
    }

}
