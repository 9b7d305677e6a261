/*
 * Lists trainers as trainer_row items showing the trainer's name and normal course price, and
 * opens TrainerDetailScreenActivity when a row is tapped. Instead of an id, the whole tapped
 * LoginModel is serialized with Gson and passed under TrainerDetailScreenActivity.TRAINER, so the
 * detail screen must parse the JSON back into the model.
 */
package com.tallevio.trainersstation.view.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.tallevio.trainersstation.R
import com.tallevio.trainersstation.model.LoginModel
import com.tallevio.trainersstation.view.TrainerDetailScreenActivity

import de.hdodenhof.circleimageview.CircleImageView

class TrainersListAdapter(val context: Context, val itemsList: List<LoginModel>) :
    RecyclerView.Adapter<TrainersListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.trainer_row, parent, false)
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
     * Declared inner so bind can reach the adapter's context for string lookups and Intent
     * creation.
     */
    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        private val trainerNameTV: TextView = view.findViewById(R.id.trainerNameTV)
        private val sessionPriceTV: TextView = view.findViewById(R.id.sessionPriceTV)
        private val profile_image: CircleImageView = view.findViewById(R.id.profile_image)

        fun bind(position: Int) {
            // toInt truncates the price, so 150.75 shows as 150; a null price prints the text null
            // between the localized session and riyal strings.
            sessionPriceTV.text =
                "${context.getString(R.string.session)}: ${itemsList[position].d_normal_course_price?.toInt()
                    .toString()} ${context.getString(R.string.riyal)}"
            // The localized trainer label and the full name are joined with a single space.
            trainerNameTV.text = context.getString(R.string.trainer) + " " + itemsList[position].s_fullname

            view.setOnClickListener {
                val intent = Intent(context, TrainerDetailScreenActivity::class.java)
                intent.putExtra(TrainerDetailScreenActivity.TRAINER, Gson().toJson(itemsList[position]))
                context.startActivity(intent)
            }
        }
    }

}
