/*
 * Fetches the full trainer list from the network and delivers it through one event LiveData.
 * getAllTrainers runs the request on the io scheduler and handles the result on the main thread.
 * It then posts either the data or the error, wrapped in a ResultContainer, to the LiveData it
 * returned.
 */
package com.tallevio.trainersstation.viewModel

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.tallevio.trainersstation.api.ResultContainer
import com.tallevio.trainersstation.api.ResultModel
import com.tallevio.trainersstation.api.ZTrainerStation
import com.tallevio.trainersstation.model.LoginModel
import com.tallevio.trainersstation.util.RetrofitClient
import com.tallevio.trainersstation.util.SingleLiveEvent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class TrainersScreenFragmentVM : ViewModel() {

    var disposable: Disposable? = null
    private val client: ZTrainerStation by lazy { RetrofitClient.retrofitClient() }
    private val trainersList: SingleLiveEvent<ResultContainer<ResultModel<List<LoginModel>>>> =
        SingleLiveEvent()

    fun getAllTrainers(): MutableLiveData<ResultContainer<ResultModel<List<LoginModel>>>> {
        // The subscription is kept in disposable so that onCleared can cancel it.
        disposable = client.getAllTrainers()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ data ->
                onRetrieveUserData(data)
            }, { error ->
                onRetrieveUserDataError(error)
            })
        // This returns before the request finishes, and the result arrives later through this same
        // LiveData.
        return trainersList
    }

    private fun onRetrieveUserData(data: ResultModel<List<LoginModel>>) {
        trainersList.postValue(ResultContainer(data))
    }

    private fun onRetrieveUserDataError(error: Throwable) {
        Log.e("ERROR", error.message.toString())
        // Null data paired with the error tells observers that the request failed.
        trainersList.postValue(ResultContainer(null, error))
    }

    private fun onErrorLogin(error: Throwable) {
        Log.e("ERROR", error.message.toString())
        trainersList.postValue(ResultContainer(null, error))
    }

    override fun onCleared() {
        disposable?.dispose()
    }
}
