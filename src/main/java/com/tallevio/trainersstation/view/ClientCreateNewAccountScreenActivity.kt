/*
 * Runs the client sign-up screen. It turns the shared top bar into Cancel and Register buttons,
 * checks the form and makes the user accept the privacy terms through a dialog. It then sends the
 * entered fields to the view model and observes the result it returns. Each result goes to onError
 * or onSuccess, and both hide the progress indicator. The privacy flag is shared between the
 * checkbox handler and validation, so registration cannot go ahead until it is set.
 */
package com.tallevio.trainersstation.view

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.snackbar.Snackbar
import com.tallevio.trainersstation.R
import com.tallevio.trainersstation.api.ClientAccountParams
import com.tallevio.trainersstation.api.ResultModel
import com.tallevio.trainersstation.model.LoginModel
import com.tallevio.trainersstation.util.EmailValidator
import com.tallevio.trainersstation.util.Shared
import com.tallevio.trainersstation.view.dialog.PrivacyDialog
import com.tallevio.trainersstation.view.dialog.SuccessCreateAccountDialog
import com.tallevio.trainersstation.viewModel.ClientCreateNewAccountScreenViewModel

import kotlinx.android.synthetic.main.activity_client_create_new_account_screen.*

import retrofit2.HttpException

class ClientCreateNewAccountScreenActivity : AppCompatActivity() {
    /**
     * Obtained from ViewModelProviders so it outlives configuration changes such as rotation.
     */
    lateinit var viewModel: ClientCreateNewAccountScreenViewModel
    /**
     * A new dialog is made each time the unchecked box is tapped; its callback dismisses it
     * through this field.
     */
    lateinit var dialog: PrivacyDialog
    /**
     * Set only by the privacy dialog's callback and cleared by tapping the box again; validateData
     * checks it last.
     */
    private var privacyIsAccepted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_client_create_new_account_screen)
        viewModel = ViewModelProviders.of(this).get(ClientCreateNewAccountScreenViewModel::class.java)
        initContent()
    }

    private fun initContent() {
        // The top bar is an included layout, so its buttons are looked up inside topBarView rather
        // than the activity root.
        val topBarText = topBarView.findViewById<TextView>(R.id.titleTV)
        val rightBtnOne = topBarView.findViewById<Button>(R.id.rightBtn)
        val backBtn = topBarView.findViewById<RelativeLayout>(R.id.backBtn)
        val menuBtn = topBarView.findViewById<Button>(R.id.menuBtn)
        val leftBtn = topBarView.findViewById<Button>(R.id.leftBtn)
        topBarText.text = getString(R.string.register_new_account)
        rightBtnOne.visibility = View.VISIBLE
        // Back and menu are hidden; leftBtn serves as Register and rightBtn as Cancel.
        backBtn.visibility = View.GONE
        menuBtn.visibility = View.GONE
        leftBtn.visibility = View.VISIBLE
        rightBtnOne.text = getString(R.string.cancel)
        rightBtnOne.setBackgroundColor(ContextCompat.getColor(this, R.color.backgroundColor))
        leftBtn.text = getString(R.string.register)
        leftBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        leftBtn.setTextColor(Color.WHITE)
        rightBtnOne.setTextColor(Color.WHITE)
        // Cancel closes the screen without saving anything.
        rightBtnOne.setOnClickListener {
            this.finish()
        }
        leftBtn.setOnClickListener {
            // The request is sent only if every check passes. The fields go in the order user
            // name, name, phone, email, password; the repeated password is not sent.
            if (validateData()) {
                viewModel.createClientAccount(ClientAccountParams(userNameTV.text.toString(),
                        nameTV.text.toString(),
                        phoneNameTV.text.toString(),
                        emailTV.text.toString(),
                        passwordTV.text.toString())).observe(this, Observer {
                    // A result flagged as an error goes to onError, a successful one to onSuccess;
                    // a result with neither flag is ignored.
                    if (it!!.isError) onError(it.error!!)
                    else if (it.isSuccess) onSuccess(it.data!!)
                })
            }
        }
        privacyBtn.setOnClickListener {
            // When the box is already accepted, a tap unchecks it with no dialog. When it is
            // unchecked, a tap opens the dialog.
            if (privacyIsAccepted) {
                privacyIsAccepted = false
                privacyBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        ContextCompat.getDrawable(this@ClientCreateNewAccountScreenActivity, R.drawable.ic_empty_check),
                        null,
                        null,
                        null)
            } else {
                dialog = PrivacyDialog(this@ClientCreateNewAccountScreenActivity) {
                    privacyBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            ContextCompat.getDrawable(this@ClientCreateNewAccountScreenActivity, R.drawable.ic_filled_check),
                            null,
                            null,
                            null)
                    // The flag takes the value the dialog reports rather than a fixed true.
                    privacyIsAccepted = it
                    dialog.dismiss()
                }
                dialog.show()
            }
        }
    }

    /**
     * Only HttpException gets further handling; any other throwable just hides the progress
     * indicator.
     */
    fun onError(e: Throwable) {
        Shared.hideProgress(spin_kit)
        when (e) {
            is HttpException -> {
                // The error body's content, for the log.
                val errorBody: String = "" + e.response()!!.errorBody()?.string()
                // Only status 500 shows the connection toast; other HTTP codes are only logged.
                if (e.response()!!.code() == 500) {
                    Toast.makeText(this@ClientCreateNewAccountScreenActivity, getString(R.string.internet_problem), Toast.LENGTH_SHORT).show()
                }
                Log.e("ERROR", errorBody)
            }
        }
    }

    fun onSuccess(result: ResultModel<List<LoginModel>>?) {
        Shared.hideProgress(spin_kit)
        // A null result is reported with the same connection toast as a server error.
        if (result != null) {
            Log.e("register done", "Success")
            // Account created; continue to the login screen
            SuccessCreateAccountDialog(this) {
                val intent = Intent(this@ClientCreateNewAccountScreenActivity, LoginScreenActivity::class.java)
                // Together these flags clear the back stack, so Back from login does not return to
                // registration.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or
                        Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }.show()
        } else {
            Toast.makeText(this@ClientCreateNewAccountScreenActivity, getString(R.string.internet_problem), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Checks run top to bottom and stop at the first failure, marking only that field. For
     * example, the user name "trainer" has 7 characters and fails the first check, while
     * "trainer1" has 8 and passes.
     */
    private fun validateData(): Boolean {
        if (userNameTV.text.length < 8) {
            userNameTV.error = getString(R.string.username_more_than_eight)
            return false
        } else if (nameTV.text.isEmpty()) {
            nameTV.error = getString(R.string.important_information)
            return false
        } else if (phoneNameTV.text.isEmpty()) {
            phoneNameTV.error = getString(R.string.important_information)
            return false
        } else if (passwordTV.text.length < 8) {
            passwordTV.error = getString(R.string.password_more_than_eight)
            return false
        } else if (passwordTV.text.toString() != rePasswordTV.text.toString()) {
            rePasswordTV.error = getString(R.string.important_information)
            return false
        } else if (!EmailValidator().isValidEmail(emailTV.text)) {
            emailTV.error = getString(R.string.important_information)
            return false
        } else if (!privacyIsAccepted) {
            Snackbar.make(findViewById(android.R.id.content),
                    getString(R.string.please_accept_privacy),
                    Snackbar.LENGTH_LONG).show()
            return false
        }
        return true
    }
}
