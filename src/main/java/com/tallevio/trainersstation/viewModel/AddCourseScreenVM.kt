/*
 * Sends a new course to the server through the Retrofit client and reports the outcome through one
 * LiveData holder. addCourse runs the request on the IO scheduler and handles the reply on the
 * main thread. It wraps either the returned course list or the thrown error in a ResultContainer
 * and posts it to that holder. onCleared disposes the stored subscription.
 */
package com.tallevio.trainersstation.viewModel

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.tallevio.trainersstation.api.AddCourseParams
import com.tallevio.trainersstation.api.ResultContainer
import com.tallevio.trainersstation.api.ResultModel
import com.tallevio.trainersstation.api.ZTrainerStation
import com.tallevio.trainersstation.model.CourseModel
import com.tallevio.trainersstation.util.RetrofitClient

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class AddCourseScreenVM : ViewModel() {
    var disposable: Disposable? = null

    /**
     * Built on first access, which is the first addCourse call.
     */
    val client: ZTrainerStation by lazy {
        RetrofitClient.retrofitClient()
    }

    private val CourseResult = MutableLiveData<ResultContainer<ResultModel<List<CourseModel>>>>()
    fun addCourse(params: AddCourseParams?): MutableLiveData<ResultContainer<ResultModel<List<CourseModel>>>> {
        // Throws NullPointerException before any request is made if params is null.
        disposable = client.addCourse(params!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { data -> onSuccessAddCourse(data) },
                { error -> this.onErrorAddCourse(error) }
            )
        // The holder is returned at once and filled later by one of the callbacks.
        return CourseResult
    }

    private fun onSuccessAddCourse(result: ResultModel<List<CourseModel>>) {
        CourseResult.postValue(ResultContainer(result))
    }

    private fun onErrorAddCourse(error: Throwable) {
        Log.e("ERROR", error.message.toString())
        CourseResult.postValue(ResultContainer(
            error = error
        ))
    }

    override fun onCleared() {
        disposable?.dispose()
    }

}
