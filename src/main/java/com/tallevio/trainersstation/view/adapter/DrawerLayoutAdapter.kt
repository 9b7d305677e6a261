/*
 * Builds the navigation drawer's rows, each with a title and icon, and runs the action tied to a
 * row's position when its title is tapped. The same position means different actions depending on
 * LoginClass.isLoggedIn(). When logged in, rows 0, 1, 2 and 4 open the account screen, toggle the
 * language, share the app and log out. When logged out, rows 0 to 3 open login, open account
 * creation, toggle the language and share the app. Every action uses the context taken from the
 * parent in onCreateViewHolder.
 */
package com.tallevio.trainersstation.view.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tallevio.trainersstation.R
import com.tallevio.trainersstation.model.DrawerMenuItemModel
import com.tallevio.trainersstation.model.LoginModelAuth
import com.tallevio.trainersstation.util.Config
import com.tallevio.trainersstation.util.LoginClass
import com.tallevio.trainersstation.util.Shared
import com.tallevio.trainersstation.util.SharedPreferencesManager
import com.tallevio.trainersstation.util.TrainersStation
import com.tallevio.trainersstation.view.CoursesMainScreenActivity
import com.tallevio.trainersstation.view.CreateNewAccountScreenActivity
import com.tallevio.trainersstation.view.LoginScreenActivity
import com.tallevio.trainersstation.view.MyAccountClientScreenActivity
import com.tallevio.trainersstation.view.MyAccountTrainerActivity
import java.util.Locale

class DrawerLayoutAdapter(var itemsList: List<DrawerMenuItemModel>) :
    RecyclerView.Adapter<DrawerLayoutAdapter.ViewHolder>() {

    /**
     * Null until the first row is created; the click handlers dereference it with !!, so they rely
     * on onCreateViewHolder having run before any row is bound.
     */
    var context : Context? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        context = parent.context
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.drawer_item_row, parent, false))
    }

    override fun getItemCount(): Int {
        return itemsList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(itemsList[position], position)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var itemTitleTV: TextView? = itemView.findViewById(R.id.itemTitleTV)
        var logoIV: ImageView? = itemView.findViewById(R.id.logoIV)
        var backBtn: Button? = itemView.findViewById(R.id.backBtn)

        /**
         * The title text and icon come from the item, and logoResId must be non-null.
         */
        fun bind(item: DrawerMenuItemModel, position: Int?) {
            itemTitleTV!!.setText(item.title)
            logoIV!!.setBackgroundResource(item.logoResId!!)

            itemTitleTV!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {

                    // position is the value passed at bind time, so the action depends on the
                    // row's place in itemsList, not on its title.
                    when (position) {
                        0 -> {
                            var intent: Intent
                            if (LoginClass.isLoggedIn()) {
                                // An account whose i_type is 3 opens the client account screen; a
                                // null or any other type opens the trainer account screen.
                                if (LoginClass.login.user!!.i_type != null && LoginClass.login.user!!.i_type == 3)
                                    intent = Intent(context, MyAccountClientScreenActivity::class.java)
                                else
                                    intent = Intent(context, MyAccountTrainerActivity::class.java)
                            } else {
                                intent = Intent(context, LoginScreenActivity::class.java)
                            }
                            context!!.startActivity(intent)
                        }
                        1 -> {
                            if (LoginClass.isLoggedIn()) {
                                // The toggle reads the language of the current resources
                                // configuration: "en" becomes "ar", and any other language,
                                // including "ar", becomes "en". Shared.defaultLanguage is updated
                                // too, so the course list picks the matching title.
                                val locale = Config.getLocale(context!!.getResources().getConfiguration());
                                if (locale.language.equals("en")) {
                                    Config.setDefaultLocale(Locale("ar"))
                                    Shared.defaultLanguage = "ar"
                                } else {
                                    Config.setDefaultLocale(Locale("en"))
                                    Shared.defaultLanguage = "en"
                                }

                                // The new default locale is applied to the context and the current
                                // activity is recreated so its views are rebuilt in the new
                                // language; getCurrentActivity must return non-null here.
                                Config.fixUpLocale(context!!, Config.getDefaultLocale())
                                TrainersStation.getCurrentActivity()!!.recreate()
                            } else {
                                var intent = Intent(context, CreateNewAccountScreenActivity::class.java)
                                context!!.startActivity(intent)
                            }
                        }
                        2 -> {
                            if (!LoginClass.isLoggedIn()) {
                                // Same language toggle as row 1 for logged-in users.
                                val locale = Config.getLocale(context!!.getResources().getConfiguration());
                                if (locale.language.equals("en")) {
                                    Config.setDefaultLocale(Locale("ar"))
                                    Shared.defaultLanguage = "ar"
                                } else {
                                    Config.setDefaultLocale(Locale("en"))
                                    Shared.defaultLanguage = "en"
                                }

                                Config.fixUpLocale(context!!, Config.getDefaultLocale())
                                TrainersStation.getCurrentActivity()!!.recreate()
                            } else {
                                // Sends a plain-text message with the app's store link to
                                // whichever app handles ACTION_SEND.
                                val sendIntent: Intent = Intent()
                                sendIntent.setAction(Intent.ACTION_SEND)
                                sendIntent.putExtra(
                                    Intent.EXTRA_TEXT,
                                    "Hey check out my app at: https://play.google.com/store/apps/details?id=com.tallevio.trainersstation"
                                )
                                sendIntent.setType("text/plain")
                                context!!.startActivity(sendIntent)
                            }
                        }
                        3 -> {
                            if (!LoginClass.isLoggedIn()) {
                                val sendIntent: Intent = Intent()
                                sendIntent.setAction(Intent.ACTION_SEND)
                                sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out my app at: https://play.google.com/store/apps/details?id=com.tallevio.trainersstation")
                                sendIntent.setType("text/plain")
                                context!!.startActivity(sendIntent)
                            }
                        }
                        4 -> {
                            if (LoginClass.isLoggedIn()) {
                                // Logs out by removing the saved preference keyed by the
                                // LoginModelAuth class name, then restarts at the course screen.
                                SharedPreferencesManager.removeFromSharedPrefrences(LoginModelAuth::class.simpleName!!)

                                var intent = Intent(context, CoursesMainScreenActivity::class.java)
                                // CLEAR_TASK together with NEW_TASK drops every activity in the
                                // current task, so Back cannot return to screens opened while
                                // logged in.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK.or(Intent.FLAG_ACTIVITY_NEW_TASK));
                                context!!.startActivity(intent)
                            }
                        }
                    }
                }
            })
        }
    }
}
