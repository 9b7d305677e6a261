/*
 * Shows the signed-in trainer's account details on one screen, built once when the activity is
 * created. Every field is read from the shared LoginClass.login.user object, so that user must be
 * loaded before this activity starts. The top bar's back area closes the activity, and the CV
 * button hands the stored CV address to another app to view.
 */
package com.tallevio.trainersstation.view

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.tallevio.trainersstation.R
import com.tallevio.trainersstation.util.LoginClass

class MyAccountTrainerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_account_trainer)
        // initContent looks up views from the inflated layout, so it must run after
        // setContentView.
        initContent()
    }

    private fun initContent() {
        val menuBtn = findViewById<Button>(R.id.menuBtn)
        menuBtn.visibility = View.INVISIBLE

        val titleTV = findViewById<TextView>(R.id.titleTV)
        titleTV.text = getString(R.string.my_account)

        // Back view, update button and back image are all looked up inside the topBarView
        // container.
        val backView = findViewById<View>(R.id.topBarView).findViewById<RelativeLayout>(R.id.backView)
        // The top bar's notification button is reused here, shown and relabelled in white as the
        // update button.
        val updateButton = findViewById<View>(R.id.topBarView).findViewById<Button>(R.id.notificationBtn)
        updateButton.visibility = View.VISIBLE
        updateButton.text = getString(R.string.update)
        updateButton.setTextColor(Color.WHITE)
        updateButton.setOnClickListener {
        }

        val backImg = findViewById<View>(R.id.topBarView).findViewById<ImageView>(R.id.backImg)
        backImg.setImageResource(R.drawable.ic_back)
        backView.setOnClickListener {
            finish()
        }

        val userNameTV = findViewById<EditText>(R.id.userNameTV)
        // Each double-bang read throws if the user or that field is null, stopping the screen's
        // setup.
        userNameTV.setText(LoginClass.login.user!!.s_username!!)

        val nameTV = findViewById<EditText>(R.id.nameTV)
        nameTV.setText(LoginClass.login.user!!.s_fullname!!)

        val phoneNameTV = findViewById<EditText>(R.id.phoneNameTV)
        phoneNameTV.setText(LoginClass.login.user!!.s_mobile_number!!)

        val emailTV = findViewById<EditText>(R.id.emailTV)
        emailTV.setText(LoginClass.login.user!!.email!!)

        val startDateTV = findViewById<TextView>(R.id.startDateTV)
        // Keeps only the text before the first space, so "X Y" shows as "X".
        startDateTV.text = LoginClass.login.user!!.dt_created_date!!.split(" ")[0]

        val experienceET = findViewById<EditText>(R.id.experienceET)
        experienceET.setText(LoginClass.login.user!!.i_years_of_experience!!.toString())

        val cvTV = findViewById<EditText>(R.id.cvTV)
        cvTV.setText(LoginClass.login.user!!.s_about_trainer)

        val uploadCvBtn = findViewById<Button>(R.id.uploadCvBtn)
        uploadCvBtn.setOnClickListener {
            // The URI is built at click time from the current s_cv value, and ACTION_VIEW lets the
            // system choose an app to open it.
            val cvUrl = Uri.parse(LoginClass.login.user!!.s_cv)
            val intent = Intent(Intent.ACTION_VIEW, cvUrl)
            startActivity(intent)
        }

        val simplePriceET = findViewById<EditText>(R.id.simplePriceET)
        // The safe call passes null when no price is set, which leaves the field empty.
        simplePriceET.setText(LoginClass.login.user!!.d_normal_course_price?.toString())

        val vipPriceET = findViewById<EditText>(R.id.vipPriceET)
        vipPriceET.setText(LoginClass.login.user!!.d_vip_course_price?.toString())
    }
}
