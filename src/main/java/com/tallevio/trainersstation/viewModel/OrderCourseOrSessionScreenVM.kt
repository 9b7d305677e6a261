package com.tallevio.trainersstation.viewModel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.tallevio.trainersstation.api.ResultContainer
import com.tallevio.trainersstation.api.ResultModel
import com.tallevio.trainersstation.model.AddOrderDetailModel
import com.tallevio.trainersstation.model.AddOrderParams
import com.tallevio.trainersstation.util.RetrofitClient
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Places one order for a course or session through the Retrofit client. The request runs on the IO
 * scheduler and its result comes back on the main thread. The reply, or the error wrapped with
 * null data, is posted to a single MutableLiveData that every call returns. The subscription is
 * kept so onCleared can dispose it.
 */
class OrderCourseOrSessionScreenVM : ViewModel() {

    /**
     * As a plain MutableLiveData this keeps its last value, so an observer that attaches later is
     * handed the most recent order result straight away.
     */
    private val orderResult = MutableLiveData<ResultContainer<ResultModel<List<AddOrderDetailModel>>>>()

    var disposable: Disposable? = null
    private val client by lazy { RetrofitClient.retrofitClient() }

    /**
     * None of the arguments are checked here. Nulls are packed into AddOrderParams unchanged, and
     * the server reply decides whether the order is accepted.
     */
    fun addOrder(
        fk_i_course_id: Int?,
        fk_i_trainer_id: Int?,
        dt_from_date: String?,
        dt_from_time: String?,
        d_latitude: String?,
        d_longitude: String?,
        i_lesson_type: Int?
    ) : MutableLiveData<ResultContainer<ResultModel<List<AddOrderDetailModel>>>>{
        // A second call replaces the stored subscription. Both replies are posted to the same
        // orderResult.
        disposable = client.addOrder(AddOrderParams(fk_i_course_id, fk_i_trainer_id, dt_from_date, dt_from_time, d_latitude, d_longitude, i_lesson_type))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { model: ResultModel<List<AddOrderDetailModel>> -> this.onRetrieveUserData(model) },
                { error: Throwable -> this.onRetrieveUserDataError(error) }
            )
        return orderResult
    }

    private fun onRetrieveUserData(data: ResultModel<List<AddOrderDetailModel>>) {
        orderResult.postValue(ResultContainer(data))
    }

    private fun onRetrieveUserDataError(error: Throwable) {
        // When the throwable has no message, the text "null" is logged. The error itself still
        // reaches observers through the container.
        Log.e("ERROR", error.message.toString())
        orderResult.postValue(ResultContainer(null, error))
    }

    override fun onCleared() {
        disposable?.dispose()
    }

}
