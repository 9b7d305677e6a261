/*
 * Shows each course as a row with its trainer name, title, session count and price, and opens
 * either the login screen or the ordering screen when the row's button is pressed. The
 * RecyclerView calls onCreateViewHolder to inflate a row and then onBindViewHolder, which passes
 * the position to the inner ViewHolder so it can read the course from itemsList. The title
 * language follows Shared.defaultLanguage, and the button's target follows LoginClass.isLoggedIn()
 * at the moment of the click.
 */
package com.tallevio.trainersstation.view.adapter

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
import com.tallevio.trainersstation.util.Shared
import com.tallevio.trainersstation.view.LoginScreenActivity
import com.tallevio.trainersstation.view.OrderCourseOrSessionScreenActivity

class CoursesListAdapter(val context: Context, val itemsList: List<CourseModel>) : RecyclerView.Adapter<CoursesListAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.cours_row, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position)
    }

    /**
     * Returns the list size, 0 for an empty list, and 0 if reading the list throws.
     */
    override fun getItemCount(): Int {
        try {
            return when (!itemsList.isEmpty()) {
                true -> itemsList.size
                else -> 0
            }
        }
        catch (e: Exception) { return 0 }
    }

    /**
     * Inner so it can reach the adapter's context and itemsList; the views are looked up once per
     * inflated row and reused on every bind.
     */
    inner class ViewHolder(val view : View) : RecyclerView.ViewHolder(view) {

        private val trainerNameTV: TextView = view.findViewById(R.id.trainerNameTV)
        private val courseTitleTV: TextView = view.findViewById(R.id.courseTitleTV)
        private val courseSessionCountTV: TextView = view.findViewById(R.id.courseSessionCountTV)
        private val coursePriceTV: TextView = view.findViewById(R.id.coursePriceTV)
        private val normalBtn: Button = view.findViewById(R.id.normalBtn)


        fun bind(position : Int){

            // Price and session count are each followed by a localized unit, so d_price 150 and
            // i_lessons_count 8 show as "150" plus the riyal string and "8" plus the session
            // string.
            coursePriceTV.text = "${itemsList[position].d_price} ${context.getString(R.string.riyal)}"
            trainerNameTV.text = itemsList[position].s_trainer_name
            courseSessionCountTV.text = "${itemsList[position].i_lessons_count} ${context.getString(R.string.session)}"

            // Arabic title is shown only when the chosen language is Arabic; every other case
            // falls back to the English title.
            if (Shared.defaultLanguage == "ar")
                courseTitleTV.text = itemsList[position].s_name_ar
            else
                courseTitleTV.text = itemsList[position].s_name_en

            // The listener keeps the position given to this bind call and reads the course from
            // itemsList only when clicked.
            normalBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {

                    var intent : Intent
                    // Logged-out users go to the login screen with no extras; logged-in users go
                    // to the order screen with the course id, trainer id and type.
                    if (!LoginClass.isLoggedIn()) {
                        intent = Intent(context, LoginScreenActivity::class.java)
                    } else {
                        intent = Intent(context, OrderCourseOrSessionScreenActivity::class.java)
                        intent.putExtra("courseID", itemsList[position].pk_i_id)
                        intent.putExtra("fk_i_trainer_id", itemsList[position].fk_i_trainer_id)
                        intent.putExtra("i_type", itemsList[position].i_type)
                    }

                    context.startActivity(intent)
                }
            })

        }
    }
}
