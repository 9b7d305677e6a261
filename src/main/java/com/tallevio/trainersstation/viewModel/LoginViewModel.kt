/*
 * Sends login and forgot-password requests through the Retrofit client on the IO scheduler and
 * handles the replies on the main thread. Each reply or error is wrapped in a ResultContainer and
 * posted to a SingleLiveEvent, which the caller gets back at once so it can observe. A successful
 * login with a user also sets Shared.accessToken. It then stores that user, together with the
 * password the caller entered, as JSON in shared preferences. Both requests keep their
 * subscription in the one disposable field, and onCleared disposes that field.
 */
package com.tallevio.trainersstation.viewModel

import android.util.Log
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.tallevio.trainersstation.api.ForgotPasswordParams
import com.tallevio.trainersstation.api.ResultContainer
import com.tallevio.trainersstation.api.ResultModel
import com.tallevio.trainersstation.model.LoginModel
import com.tallevio.trainersstation.model.LoginModelAuth
import com.tallevio.trainersstation.model.LoginParams
import com.tallevio.trainersstation.util.RetrofitClient
import com.tallevio.trainersstation.util.Shared
import com.tallevio.trainersstation.util.SharedPreferencesManager
import com.tallevio.trainersstation.util.SingleLiveEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class LoginViewModel : ViewModel() {

    /**
     * Every login call returns this same instance, so a caller that is still observing it also
     * sees the results of later attempts.
     */
    private val login = SingleLiveEvent<ResultContainer<ResultModel<List<LoginModel>>>>()
    private val resultForgotPassword = SingleLiveEvent<ResultContainer<ResultModel<List<LoginModel>>>>()

    var disposable: Disposable? = null
    val client by lazy { RetrofitClient.retrofitClient() }

    fun login(params: LoginParams?): SingleLiveEvent<ResultContainer<ResultModel<List<LoginModel>>>> {
        // The non-null assertion throws before any request starts if params is null. The entered
        // password is passed on because the reply model does not supply it for the stored record.
        disposable = client.login(params!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { model: ResultModel<List<LoginModel>>? -> this.onSuccessLogin(model,params.s_password) },
                { error: Throwable -> this.onErrorLogin(error) }
            )
        return login
    }

    private fun onSuccessLogin(result: ResultModel<List<LoginModel>>?, password: String?) {
        // postValue only queues delivery to the main thread. Observers therefore run after this
        // method returns, by which time the token and the stored record below are already set,
        // unless something throws.
        login.postValue(ResultContainer(result))
        // A refused login is a reply without a user: nothing is stored.
        var model: LoginModel = result!!.success.resultObject?.getOrNull(0) ?: return
        // This is set before the try, so the token stays in place even if building or saving the
        // record fails.
        Shared.accessToken = model.s_access_token!!
        // Save user data to prefs
        try {
            // The record is copied field by field from the first reply user. The caller's password
            // goes in the third position.
            var loginModelNew = LoginModelAuth(
                model.pk_i_id,
                model.s_username,
                password,
                model.s_fullname,
                model.email,
                model.s_mobile_number,
                model.i_years_of_experience,
                model.dt_birth_date,
                model.i_age,
                model.s_about_trainer,
                model.s_cv,
                model.d_vip_course_price,
                model.d_normal_course_price,
                model.i_status,
                model.i_type,
                model.i_quickblox_id,
                model.b_enabled,
                model.dt_created_date,
                model.dt_modified_date,
                model.s_access_token
            )
            // The key is the simple class name, LoginModelAuth. Any reader of this record must use
            // the same key and parse the value with Gson as a LoginModelAuth.
            SharedPreferencesManager.saveToSharedPreferences(
                LoginModelAuth::class.simpleName!!,
                Gson().toJson(
                    loginModelNew
                )
            )

        } catch (e: Exception) {
            // A failure here is only printed. The result has already been posted, so the caller
            // still sees a successful login.
            e.printStackTrace()
        }
    }

    private fun onErrorLogin(error: Throwable) {
        // When the throwable has no message, toString on the null message logs the text "null".
        Log.e("ERROR", error.message.toString())
        login.postValue(ResultContainer(null, error))
    }

    /**
     * This works like login but posts to its own event and stores nothing, whatever the reply
     * holds.
     */
    fun forgotPassword(params: ForgotPasswordParams?): SingleLiveEvent<ResultContainer<ResultModel<List<LoginModel>>>> {
        disposable = client.forgotPassword(params!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { model: ResultModel<List<LoginModel>>? -> this.onSuccessForgotPassword(model) },
                { error: Throwable -> this.onErrorForgotPassword(error) }
            )
        return resultForgotPassword
    }

    private fun onSuccessForgotPassword(result: ResultModel<List<LoginModel>>?) {
        resultForgotPassword.postValue(ResultContainer(result))
    }

    private fun onErrorForgotPassword(error: Throwable) {
        Log.e("ERROR", error.message.toString())
        resultForgotPassword.postValue(ResultContainer(null, error))
    }

    override fun onCleared() {
        disposable?.dispose()
    }
}
