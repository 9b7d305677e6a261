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

class SessionScreenFragmentVM : ViewModel() {

    var disposable: Disposable? = null
    /**
     * Built lazily, so no client is created until the first request is made.
     */
    private val client: ZTrainerStation by lazy { RetrofitClient.retrofitClient() }
    private val coursesList: SingleLiveEvent<ResultContainer<ResultModel<List<CourseModel>>>> =
        SingleLiveEvent()

    fun getAllCourses(
        i_type: Int,
        s_search_word: String?,
        i_page_number: Int?,
        i_page_count: Int?
    ): MutableLiveData<ResultContainer<ResultModel<List<CourseModel>>>> {
        // Each call drops the request before it and keeps the newest subscription. The request
        // runs on the io scheduler and its result is handled on the main thread.
        disposable?.dispose()
        disposable = client.courseList(i_type, s_search_word, i_page_number, i_page_count)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ data ->
                onRetrieveUserData(data)
            }, { error ->
                onRetrieveUserDataError(error)
            })
        // The same LiveData is returned on every call, before the request finishes, so the newest
        // result reaches whoever observes it.
        return coursesList
    }

    private fun onRetrieveUserData(data: ResultModel<List<CourseModel>>) {
        // A successful response is wrapped with no error.
        coursesList.postValue(ResultContainer(data))
    }

    private fun onRetrieveUserDataError(error: Throwable) {
        Log.e("ERROR", error.message.toString())
        // A failure is posted as a container with null data plus the throwable, so observers tell
        // the cases apart by the error.
        coursesList.postValue(ResultContainer(null, error))
    }

    private fun onErrorLogin(error: Throwable) {
        Log.e("ERROR", error.message.toString())
        coursesList.postValue(ResultContainer(null, error))
    }

    override fun onCleared() {
        disposable?.dispose()
    }
}
