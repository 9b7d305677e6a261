/*
 * Fills the username, full name, mobile and email fields from LoginClass.login.user. It also sets
 * up the top bar: the back button closes the screen and the next button is shown with the update
 * label.
 */
package com.tallevio.trainersstation.view

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.tallevio.trainersstation.R
import com.tallevio.trainersstation.util.LoginClass

import kotlinx.android.synthetic.main.activity_my_account_client_screen.*

class MyAccountClientScreenActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_account_client_screen)
        initContent()
    }

    private fun initContent() {
        // The menu button is found on the whole activity, while the back and next buttons are
        // found inside topBarView.
        findViewById<Button>(R.id.menuBtn).visibility = View.GONE
        findViewById<TextView>(R.id.titleTV).text = getString(R.string.my_account)
        val backBtn = topBarView.findViewById<RelativeLayout>(R.id.backBtn)
        val nextBtn = topBarView.findViewById<Button>(R.id.nextBtn)
        nextBtn.visibility = View.VISIBLE
        nextBtn.text = getString(R.string.update)
        nextBtn.setTextColor(Color.WHITE)
        nextBtn.setOnClickListener {

        }
        topBarView.findViewById<ImageView>(R.id.backIV).setImageResource(
            R.drawable.ic_back
        )
        backBtn.setOnClickListener {
            finish()
        }
        // Each `!!` throws if the user or that field is null. LoginClass.login.user and all four
        // fields must therefore be filled before this screen opens.
        userNameTV.setText(LoginClass.login.user!!.s_username!!)
        nameTV.setText(LoginClass.login.user!!.s_fullname!!)
        phoneNameTV.setText(LoginClass.login.user!!.s_mobile_number!!)
        emailTV.setText(LoginClass.login.user!!.email!!)
    }
}
