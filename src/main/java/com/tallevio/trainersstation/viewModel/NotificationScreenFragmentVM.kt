/*
 * Fetches the notification list through the Retrofit client, running the request on the IO
 * scheduler and handling the result on the main thread. Success and failure both go to the same
 * SingleLiveEvent. A failure is a container with null data plus the throwable, so an observer
 * tells the two apart by the container. The subscription is kept in disposable and disposed when
 * the ViewModel is cleared.
 */
package com.tallevio.trainersstation.viewModel

import android.util.Log
import androidx.lifecycle.ViewModel
import com.tallevio.trainersstation.api.ResultContainer
import com.tallevio.trainersstation.api.ResultModel
import com.tallevio.trainersstation.model.NotificationModel
import com.tallevio.trainersstation.util.RetrofitClient
import com.tallevio.trainersstation.util.SingleLiveEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class NotificationScreenFragmentVM : ViewModel() {

    /**
     * Every call returns this one instance, so an observer added on an earlier call also receives
     * later results.
     */
    private val notificationList = SingleLiveEvent<ResultContainer<ResultModel<List<NotificationModel>>>>()

    var disposable: Disposable? = null
    private val client by lazy { RetrofitClient.retrofitClient() }

    fun getAllNotification() : SingleLiveEvent<ResultContainer<ResultModel<List<NotificationModel>>>>{

        // Each call starts a new request and overwrites the stored subscription with the new one.
        disposable = client.notificationList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { model: ResultModel<List<NotificationModel>> -> this.onRetrieveUserData(model) },
                { error: Throwable -> this.onRetrieveUserDataError(error) }
            )

        return notificationList
    }

    private fun onRetrieveUserData(data: ResultModel<List<NotificationModel>>) {
        notificationList.postValue(ResultContainer(data))
    }

    private fun onRetrieveUserDataError(error: Throwable) {
        Log.e("ERROR", error.message.toString())
        notificationList.postValue(ResultContainer(null, error))
    }

    private fun onErrorLogin(error: Throwable) {
        Log.e("ERROR", error.message.toString())
        notificationList.postValue(ResultContainer(null, error))
    }

    override fun onCleared() {
        disposable?.dispose()
    }

}
