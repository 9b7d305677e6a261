/*
 * Fetches a filtered, paged course list from the server and exposes it through one
 * SingleLiveEvent. getAllCourses first cancels the previous subscription, then starts courseList
 * on the IO scheduler. On the main thread it posts either the list or the error, wrapped in a
 * ResultContainer. onCleared disposes whatever request is still running.
 */
package com.tallevio.trainersstation.viewModel

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.tallevio.trainersstation.api.ResultContainer
import com.tallevio.trainersstation.api.ResultModel
import com.tallevio.trainersstation.api.ZTrainerStation
import com.tallevio.trainersstation.model.CourseModel
import com.tallevio.trainersstation.util.RetrofitClient
import com.tallevio.trainersstation.util.SingleLiveEvent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class CoursesScreenFragmentVM : ViewModel() {
    var disposable: Disposable? = null

    /**
     * Created lazily, on the first getAllCourses call.
     */
    private val client: ZTrainerStation by lazy {
        RetrofitClient.retrofitClient()
    }


    private val coursesList = SingleLiveEvent<ResultContainer<ResultModel<List<CourseModel>>>>()
    /**
     * The search word, page number and page count may be null and are passed to courseList
     * unchanged. Every call posts into the same holder; a call drops the request before it, so
     * only the newest search or page arrives.
     */
    fun getAllCourses(i_type:Int,s_search_word:String?,i_page_number:Int?,i_page_count:Int?): MutableLiveData<ResultContainer<ResultModel<List<CourseModel>>>> {
        // Null on the first call, so the safe call skips disposal then.
        disposable?.dispose()
        disposable = client.courseList(i_type,s_search_word,i_page_number,i_page_count)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { data -> onRetrieveUserData(data) },
                { error -> onRetrieveUserDataError(error) }
            )
        return coursesList
    }

    private fun onRetrieveUserData(data: ResultModel<List<CourseModel>>) {
        coursesList.postValue(ResultContainer(data))
    }

    /**
     * Runs on the main thread because of observeOn; a null error message is logged as the text
     * "null".
     */
    private fun onRetrieveUserDataError(error: Throwable) {
        Log.e("ERROR", error.message.toString())
        coursesList.postValue(ResultContainer(
            error = error
        ))
    }

    private fun onErrorLogin(error: Throwable) {
        Log.e("ERROR", error.message.toString())
        coursesList.postValue(ResultContainer(
            error = error
        ))
    }

    override fun onCleared() {
        disposable?.dispose()
    }
}
