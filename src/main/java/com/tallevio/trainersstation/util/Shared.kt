package com.tallevio.trainersstation.util

import android.app.Activity
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.tallevio.trainersstation.R
import com.tallevio.trainersstation.model.DrawerMenuItemModel
import com.tallevio.trainersstation.view.adapter.DrawerLayoutAdapter

/**
 * State shared across screens: the session token, the push token, the chosen language, the progress
 * view and the drawer menu.
 */
object Shared {
    /**
     * Empty until sign-in sets it; RetrofitClient sends it as it stands.
     */
    var accessToken: String = ""
    var tokenId: String? = null
    var pushEnabled: Boolean = false
    var defaultLanguage: String = "ar"

    fun showProgress(view: View) {
        view.visibility = View.VISIBLE
    }

    fun hideProgress(view: View) {
        view.visibility = View.GONE
    }

    /**
     * Fills the drawer with the rows whose positions DrawerLayoutAdapter acts on: logged in
     * account, language, share, about, logout; logged out login, sign up, language, share.
     */
    fun initDrawer(activity: Activity, drawerLayout: DrawerLayout) {
        fun row(icon: Int, title: Int) = DrawerMenuItemModel(icon, activity.getString(title))
        // The login state is read at call time, so the drawer shows the old rows until this is
        // called again.
        val items = if (LoginClass.isLoggedIn())
            listOf(row(R.drawable.ic_account, R.string.my_account), row(R.drawable.ic_language, R.string.language),
                row(R.drawable.ic_share, R.string.share_app), row(R.drawable.ic_about, R.string.about),
                row(R.drawable.ic_logout, R.string.logout))
        else
            listOf(row(R.drawable.ic_login, R.string.login), row(R.drawable.ic_register, R.string.sign_up),
                row(R.drawable.ic_language, R.string.language), row(R.drawable.ic_share, R.string.share_app))
        // The row order must match the positions DrawerLayoutAdapter acts on.
        drawerLayout.findViewById<RecyclerView>(R.id.drawerRV).adapter = DrawerLayoutAdapter(items)
    }
}
