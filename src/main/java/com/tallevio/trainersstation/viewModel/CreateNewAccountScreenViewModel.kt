/*
 * Registers a trainer account by uploading its fields and a CV file as one multipart request.
 * createTrainerAccount turns each text field of the params into a plain-text RequestBody keyed by
 * its form name. It wraps the CV file in a PDF part named s_cv and sends both parts through
 * createTrainerAccount on the IO scheduler. The reply or error is wrapped in a ResultContainer and
 * posted on the main thread into the one SingleLiveEvent that each call returns. onCleared
 * disposes the stored subscription.
 */
package com.tallevio.trainersstation.viewModel

import android.util.Log

import androidx.lifecycle.ViewModel

import com.tallevio.trainersstation.api.ResultContainer
import com.tallevio.trainersstation.api.ResultModel
import com.tallevio.trainersstation.api.TrainerAccountParams
import com.tallevio.trainersstation.api.ZTrainerStation
import com.tallevio.trainersstation.model.LoginModel
import com.tallevio.trainersstation.util.RetrofitClient
import com.tallevio.trainersstation.util.SingleLiveEvent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class CreateNewAccountScreenViewModel : ViewModel() {
    var disposable: Disposable? = null

    val client: ZTrainerStation by lazy {
        RetrofitClient.retrofitClient()
    }


    private val createTrainer = SingleLiveEvent<ResultContainer<ResultModel<List<LoginModel>>>>()
    /**
     * params and every field read below must be non-null; the first null one throws
     * NullPointerException before any request is made.
     */
    fun createTrainerAccount(params: TrainerAccountParams?): SingleLiveEvent<ResultContainer<ResultModel<List<LoginModel>>>> {
        // Text fields go into a part map, the CV is sent as a separate PDF file part
        val s_username: RequestBody = RequestBody.create(MediaType.parse("text/plain"), params!!.s_username!!)
        val s_fullname: RequestBody = RequestBody.create(MediaType.parse("text/plain"), params.s_fullname!!)
        val s_mobile_number: RequestBody = RequestBody.create(MediaType.parse("text/plain"), params.s_mobile_number!!)
        val email: RequestBody = RequestBody.create(MediaType.parse("text/plain"), params.email!!)
        val s_password: RequestBody = RequestBody.create(MediaType.parse("text/plain"), params.s_password!!)
        val i_years_of_experience: RequestBody = RequestBody.create(MediaType.parse("text/plain"), params.i_years_of_experience!!)
        val dt_birth_date: RequestBody = RequestBody.create(MediaType.parse("text/plain"), params.dt_birth_date!!)
        val s_about_trainer: RequestBody = RequestBody.create(MediaType.parse("text/plain"), params.s_about_trainer!!)
        val requestFile: RequestBody = RequestBody.create(MediaType.parse("application/pdf"), params.s_cv!!)
        // The part's filename is the file's own name, so a file cv.pdf is sent with filename
        // "cv.pdf"; the file body is streamed from disk when the request is written.
        val body = MultipartBody.Part.createFormData("s_cv", params.s_cv!!.name, requestFile)
        val d_vip_course_price: RequestBody = RequestBody.create(MediaType.parse("text/plain"), params.d_vip_course_price!!)
        val d_normal_course_price: RequestBody = RequestBody.create(MediaType.parse("text/plain"), params.d_normal_course_price!!)
        // Each key becomes the part name for its value in the multipart form; the CV is kept out
        // of this map and sent as the separate body part.
        val hashMap: MutableMap<String, RequestBody> = HashMap()
        hashMap["s_username"] = s_username
        hashMap["s_fullname"] = s_fullname
        hashMap["s_mobile_number"] = s_mobile_number
        hashMap["email"] = email
        hashMap["s_password"] = s_password
        hashMap["i_years_of_experience"] = i_years_of_experience
        hashMap["dt_birth_date"] = dt_birth_date
        hashMap["s_about_trainer"] = s_about_trainer
        hashMap["d_vip_course_price"] = d_vip_course_price
        hashMap["d_normal_course_price"] = d_normal_course_price

        disposable = client.createTrainerAccount(hashMap, body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { data -> this.onSuccessRegister(data) },
                { error -> this.onErrorRegister(error) }
            )
        return createTrainer
    }

    private fun onSuccessRegister(result: ResultModel<List<LoginModel>>) {
        createTrainer.postValue(ResultContainer(result))
    }

    private fun onErrorRegister(error: Throwable) {
        // A null error message is logged as the text "null" through toString.
        Log.e("ERROR", error.message.toString())
        createTrainer.postValue(ResultContainer(
            error = error
        ))
    }

    override fun onCleared() {
        disposable?.dispose()
    }

}
