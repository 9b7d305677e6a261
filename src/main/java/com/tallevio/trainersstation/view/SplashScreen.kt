/*
 * Decides where the app goes at launch. When LoginClass reports a stored login, the saved username
 * and password are sent again through LoginViewModel; on success the returned access token goes
 * into Shared and the preferences file and the courses screen opens, and any failure opens the
 * login screen. Without a stored login it waits one second and opens the help screen. Separately,
 * the Firebase instance ID token is requested and kept in Shared.tokenId, unrelated to the login
 * result. Each of these exits also finishes the splash.
 */
package com.tallevio.trainersstation.view

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.firebase.iid.FirebaseInstanceId
import com.tallevio.trainersstation.R
import com.tallevio.trainersstation.api.ResultContainer
import com.tallevio.trainersstation.api.ResultModel
import com.tallevio.trainersstation.model.LoginModel
import com.tallevio.trainersstation.model.LoginModelAuth
import com.tallevio.trainersstation.model.LoginParams
import com.tallevio.trainersstation.util.Config
import com.tallevio.trainersstation.util.LoginClass
import com.tallevio.trainersstation.util.Shared
import com.tallevio.trainersstation.viewModel.LoginViewModel

import retrofit2.HttpException

class SplashScreen : AppCompatActivity() {

    lateinit var loginViewModel: LoginViewModel
    /**
     * The preferences file is named after the simple class name of LoginModelAuth; `!!` is needed
     * because simpleName is nullable.
     */
    val PREFS_FILENAME = LoginModelAuth::class.simpleName!!
    lateinit var prefs:SharedPreferences


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Config.fixUpLocale(this, Config.getDefaultLocale())
        setContentView(R.layout.activity_splash_screen)

        // prefs must be set before the login observer can fire, since onSuccess writes the token
        // through it.
        prefs = getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)

        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        // The token request is asynchronous and not awaited. The listener is bound to this
        // activity, so if the splash stops first the token is never stored.
        val firebaseInstanceId: FirebaseInstanceId = FirebaseInstanceId.getInstance()
        firebaseInstanceId.instanceId
            .addOnSuccessListener(this) { instanceIdResult ->
                // Get new Instance ID token
                val mToken = instanceIdResult.token
                Shared.tokenId = mToken
                Log.e("newToken", mToken)
            }


        if (LoginClass.isLoggedIn()) {
            val username = LoginClass.login.user!!.s_username
            val password = LoginClass.login.user!!.s_password

            // The observer is tied to this activity's lifecycle, so the login result is only
            // delivered while it is started.
            loginViewModel.login(LoginParams(username,password))
                .observe(this, Observer<ResultContainer<ResultModel<List<LoginModel>>>> { result ->
                    if (result!!.isError) {
                        onError(result.error)
                    } else if (result.isSuccess) {
                        // Only the first entry of the result list is used. An empty or null list
                        // (the stored login is refused) goes to onError as no error.
                        val user = result.data!!.success.resultObject?.getOrNull(0)
                        if (user != null) onSuccess(user) else onError(null)
                    }
                })

        }else{
            // Handler() with no looper uses the main looper, since onCreate runs on the main
            // thread.
            Handler().postDelayed({
                val intent = Intent(this, HelpScreenActivity::class.java)
                startActivity(intent)
                finish()
            }, 1000)

        }
    }

    /**
     * Every case ends on the login screen. Example: a 401 HttpException shows no toast and only
     * logs its body, while an IOException shows the internet_problem toast.
     */
    private fun onError(e: Throwable?) {
        if (e is HttpException) {
            // The concatenation turns a missing error body into the text "null" in the log.
            val responseBody = "" + e.response()!!.errorBody()?.string()
            // A 500 response and any error without a reply show the connection message, a refused
            // login the credentials message; other HTTP codes are only logged.
            if (e.response()!!.code() == 500) {
                Toast.makeText(
                    this,
                    getString(R.string.internet_problem),
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
            Log.e("ERROR", responseBody)
        } else {
            Toast.makeText(this, getString(if (e == null) R.string.error_in_credencial else R.string.internet_problem), Toast.LENGTH_SHORT).show()
        }
        // The user logs in by hand; finish keeps Back from returning to the splash.
        startActivity(Intent(this, LoginScreenActivity::class.java))
        finish()
    }

    private fun onSuccess(data: LoginModel) {
        Log.e("login done", "Success")

        // Both fields are forced non-null; a null in either throws before the token is saved or
        // the next screen opens.
        Shared.accessToken = data.s_access_token!!
        Shared.pushEnabled = data.b_enabled!!

        try {
            // The token is kept under the key "token"; failures while editing are only printed and
            // do not stop navigation.
            val edit=prefs.edit()
            edit.putString("token", data.s_access_token)
            edit.apply()
            edit.commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val intent = Intent(this, CoursesMainScreenActivity::class.java)
        startActivity(intent)
        finish()
    }
}
