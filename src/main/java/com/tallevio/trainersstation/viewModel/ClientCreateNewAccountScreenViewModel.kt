/*
 * Registers a client account on the server and hands back the outcome. createClientAccount runs
 * the request on the IO scheduler and observes it on the main thread. It posts either the returned
 * login list or the error, wrapped in a ResultContainer, into the one SingleLiveEvent that every
 * call returns. onCleared disposes the stored subscription.
 */
package com.tallevio.trainersstation.viewModel

import android.util.Log

import androidx.lifecycle.ViewModel

import com.tallevio.trainersstation.api.ClientAccountParams
import com.tallevio.trainersstation.api.ResultContainer
import com.tallevio.trainersstation.api.ResultModel
import com.tallevio.trainersstation.api.ZTrainerStation
import com.tallevio.trainersstation.model.LoginModel
import com.tallevio.trainersstation.util.RetrofitClient
import com.tallevio.trainersstation.util.SingleLiveEvent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ClientCreateNewAccountScreenViewModel : ViewModel() {
    var disposable: Disposable? = null

    val client: ZTrainerStation by lazy {
        RetrofitClient.retrofitClient()
    }


    private val createClient = SingleLiveEvent<ResultContainer<ResultModel<List<LoginModel>>>>()
    fun createClientAccount(params: ClientAccountParams): SingleLiveEvent<ResultContainer<ResultModel<List<LoginModel>>>> {
        disposable = client.createClientAccount(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { data -> this.onSuccessRegister(data) },
                { error -> this.onErrorRegister(error) }
            )
        return createClient
    }

    private fun onSuccessRegister(result: ResultModel<List<LoginModel>>) {
        // postValue hands the value to the main thread; if two values are posted before it runs,
        // observers see only the last one.
        createClient.postValue(ResultContainer(result))
    }

    private fun onErrorRegister(error: Throwable) {
        // A null error message is logged as the text "null" through toString.
        Log.e("ERROR", error.message.toString())
        createClient.postValue(ResultContainer(
            error = error
        ))
    }

    override fun onCleared() {
        disposable?.dispose()
    }

}
