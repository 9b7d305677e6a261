/*
 * Runs the login screen: it sets up the shared top bar, checks the username and password locally,
 * then sends them through LoginViewModel and watches the result it returns. Both requests, login
 * and forgot password, send their result either to onError or to a success handler. The success
 * handlers first clear the spinner that the login click shows. A successful login opens the course
 * list in a new task, and a forgot-password result reopens this screen the same way. The back and
 * new-account buttons only navigate.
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

import com.tallevio.trainersstation.R
import com.tallevio.trainersstation.api.ForgotPasswordParams
import com.tallevio.trainersstation.api.ResultModel
import com.tallevio.trainersstation.model.LoginModel
import com.tallevio.trainersstation.model.LoginParams
import com.tallevio.trainersstation.util.Shared
import com.tallevio.trainersstation.view.dialog.ForgetPasswordDialog
import com.tallevio.trainersstation.viewModel.LoginViewModel

import kotlinx.android.synthetic.main.activity_login_screen.*

import retrofit2.HttpException

class LoginScreenActivity : AppCompatActivity() {
    /**
     * Set in initContent. Because it is lateinit, reading it before onCreate has run throws.
     */
    lateinit var backBtn: RelativeLayout
    lateinit var viewModel: LoginViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_screen)
        // The view model is scoped to this activity. It must be set before initContent, because
        // the click handlers there use it.
        viewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        initContent()
    }

    private fun initContent() {
        // The next button is looked up inside the included topBarView and repurposed as the enter
        // button, and the menu button is hidden.
        val nextBtn = topBarView.findViewById<Button>(R.id.nextBtn)
        topBarView.findViewById<Button>(R.id.menuBtn).visibility = View.GONE
        backBtn = topBarView.findViewById(R.id.backBtn)
        findViewById<TextView>(R.id.titleTV).text = getText(R.string.login_screen_title)
        backIV.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_back))
        nextBtn.visibility = View.VISIBLE
        nextBtn.text = getString(R.string.enter)
        nextBtn.setTextColor(Color.WHITE)
        nextBtn.setOnClickListener {
            // If a check fails, validateData has already shown a toast, so no spinner appears and
            // no request is sent.
            if (validateData()) {
                Shared.showProgress(spin_kit)
                // Each click adds a new observer, tied to this activity's lifecycle, to whatever
                // login returns.
                viewModel.login(
                    LoginParams(
                        usernameTV.text.toString(),
                        passwordTV.text.toString()
                    )
                ).observe(this, Observer {
                    // If the result is neither an error nor a success, nothing happens and the
                    // spinner stays visible.
                    if (it.isError()) {
                        onError(it.error)
                    } else if (it.isSuccess()) {
                        // Only the first entry of the result list is passed on; an empty list
                        // (a refused login) reaches onSuccess as null.
                        onSuccess(it.data!!.success.resultObject?.getOrNull(0))
                    }
                })
            }
        }
        backBtn.setOnClickListener {
            finish()
        }

        forgetPassBtn.setOnClickListener {
            // The request starts only when the dialog calls this lambda with the entered email.
            val forgetPasswordDialog = ForgetPasswordDialog(this@LoginScreenActivity) { email ->
                viewModel.forgotPassword(ForgotPasswordParams(email)).observe(this, Observer {
                    if (it.isError()) {
                        onError(it.error)
                    } else if (it.isSuccess()) {
                        onSuccessForgetPassword(it.data!!)
                    }
                })
            }
            forgetPasswordDialog.show()
        }
        newAccountBtn.setOnClickListener {
            val intent = Intent(this, ClientCreateNewAccountScreenActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * A null error is not an HttpException, so it gets the credentials toast. An HTTP 500 shows
     * the internet-problem toast, while other codes such as 401 are only logged, with no toast.
     */
    fun onError(error: Throwable?) {
        Shared.hideProgress(spin_kit)
        if (error is HttpException) {
            // The `!!` on response() throws if the exception carries no response.
            val body = error.response()!!.errorBody()?.string()
            if (error.response()!!.code() == 500)
                Toast.makeText(this@LoginScreenActivity, getString(R.string.internet_problem), Toast.LENGTH_SHORT).show()
            Log.e("ERROR", body)
        } else {
            Toast.makeText(this@LoginScreenActivity, getString(R.string.error_in_credencial), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * A null value means the result list was empty, so the user sees the credentials toast.
     */
    fun onSuccess(data: LoginModel?) {
        Shared.hideProgress(spin_kit)
        if (data != null) {
            Shared.showProgress(spin_kit)
            Log.e("login done", "Success")
            val intent = Intent(this, CoursesMainScreenActivity::class.java)
            intent.run {
                // The course list starts a fresh task, so this screen leaves the back stack.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(this)
            }
        } else {
            Toast.makeText(this@LoginScreenActivity, getString(R.string.error_in_credencial), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * A non-null result relaunches this screen in a cleared task. A null result shows the
     * credentials toast.
     */
    fun onSuccessForgetPassword(data: ResultModel<List<LoginModel>>?) {
        Shared.hideProgress(spin_kit)
        if (data != null) {
            Shared.showProgress(spin_kit)
            Log.e("login done", "Success")
            val intent = Intent(this, LoginScreenActivity::class.java)
            intent.run {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(this)
            }
        } else {
            Toast.makeText(this@LoginScreenActivity, getString(R.string.error_in_credencial), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Only the first failing field is reported. A username of "abc" gives the username toast even
     * if the password is also short. Exactly eight characters passes.
     */
    fun validateData(): Boolean {
        var isValidData = false
        if (usernameTV.text.toString().length < 8) {
            Toast.makeText(this, getString(R.string.username_more_than_eight), Toast.LENGTH_SHORT).show()
        } else if (passwordTV.text.toString().length < 8) {
            Toast.makeText(this, getString(R.string.password_more_than_eight), Toast.LENGTH_SHORT).show()
        } else {
            isValidData = true
        }
        return isValidData
    }
}
