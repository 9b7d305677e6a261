/*
 * Lists course or session offers as session_row items showing price and trainer name, each with a
 * button that leads to ordering. The button's handler checks LoginClass.isLoggedIn when tapped,
 * not when the row is bound, so a user who logs in later gets the order screen on the next tap.
 * Logged-in users reach OrderCourseOrSessionScreenActivity with the course id, trainer id and
 * type. Everyone else goes to LoginScreenActivity with no extras.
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
import com.tallevio.trainersstation.model.CourseModel
import com.tallevio.trainersstation.util.LoginClass
import com.tallevio.trainersstation.view.LoginScreenActivity
import com.tallevio.trainersstation.view.OrderCourseOrSessionScreenActivity

class SessionsListAdapter(val context: Context, val itemsList: List<CourseModel>) :
    RecyclerView.Adapter<SessionsListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.session_row, parent, false)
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
        private val coursePriceTV: TextView = view.findViewById(R.id.coursePriceTV)
        private val trainerNameTV: TextView = view.findViewById(R.id.trainerNameTV)
        /**
         * Only this button handles taps; unlike the order and trainer adapters, the row itself has
         * no click listener.
         */
        private val normalBtn: Button = view.findViewById(R.id.normalBtn)

        @SuppressLint("SetTextI18n")
        fun bind(position: Int) {
            coursePriceTV.text =
                "${itemsList[position].d_price} ${context.getString(R.string.riyal)}"
            trainerNameTV.text = itemsList[position].s_trainer_name

            normalBtn.setOnClickListener {
                val intent: Intent
                if (LoginClass.isLoggedIn()) {
                    intent = Intent(context, OrderCourseOrSessionScreenActivity::class.java)
                    // These values are passed as their own types rather than turned into strings
                    // like the orderId extras elsewhere, so the receiver must read them with the
                    // matching getter.
                    intent.putExtra("courseID", itemsList[position].pk_i_id)
                    intent.putExtra("fk_i_trainer_id", itemsList[position].fk_i_trainer_id)
                    intent.putExtra("i_type", itemsList[position].i_type)
                } else {
                    intent = Intent(context, LoginScreenActivity::class.java)
                }

                context.startActivity(intent)
            }
        }
    }

}
