/*
 * Loads a paged list of orders, changes an order's status and adds a lesson to an order, all
 * through the Retrofit client on the IO scheduler with results on the main thread. The order list
 * and added lessons go to two long-lived SingleLiveEvents, returned typed as MutableLiveData.
 * changeStatus builds a fresh MutableLiveData for each call. All three requests store their
 * subscription in the one disposable field, which onCleared disposes.
 */
package com.tallevio.trainersstation.viewModel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.tallevio.trainersstation.api.AddLessonParams
import com.tallevio.trainersstation.api.ResultContainer
import com.tallevio.trainersstation.api.ResultModel
import com.tallevio.trainersstation.api.StatusBodyParams
import com.tallevio.trainersstation.model.OrderModel
import com.tallevio.trainersstation.util.RetrofitClient
import com.tallevio.trainersstation.util.SingleLiveEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class OrdersListScreenFragmentVM : ViewModel() {

    private val ordersList = SingleLiveEvent<ResultContainer<ResultModel<List<OrderModel>>>>()
    /**
     * This is kept apart from ordersList, so an added-lesson reply never reaches an observer that
     * is waiting for the order list.
     */
    private val addLesson = SingleLiveEvent<ResultContainer<ResultModel<List<OrderModel>>>>()

    var disposable: Disposable? = null
    private val client by lazy { RetrofitClient.retrofitClient() }

    fun getAllOrders(i_status: Int?, i_order_id: String?, i_page_number: Int?, i_page_count: Int?)
            : MutableLiveData<ResultContainer<ResultModel<List<OrderModel>>>> {
        // Only the newest list is wanted: the request before it is dropped.
        disposable?.dispose()
        // Status, order id and paging values are passed to the client as given. Nulls are not
        // replaced with defaults here.
        disposable = client.ordersList(i_status, i_order_id, i_page_number, i_page_count)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { model: ResultModel<List<OrderModel>> -> this.onRetrieveUserData(model) },
                { error: Throwable -> this.onRetrieveUserDataError(error) }
            )

        // The event instance is the same on every call, so one observer follows each page or
        // filter change in turn.
        return ordersList
    }

    private fun onRetrieveUserData(data: ResultModel<List<OrderModel>>) {
        ordersList.postValue(ResultContainer(data))
    }

    private fun onRetrieveUserDataError(error: Throwable) {
        Log.e("ERROR", error.message.toString())
        ordersList.postValue(ResultContainer(null, error))
    }

    private fun onRetrieveAddLesson(data: ResultModel<List<OrderModel>>) {
        addLesson.postValue(ResultContainer(data))
    }

    private fun onRetrieveAddLessonError(error: Throwable) {
        Log.e("ERROR", error.message.toString())
        addLesson.postValue(ResultContainer(null, error))
    }

    fun changeStatus(i_order_id: Int?, i_status: String?)
            : MutableLiveData<ResultContainer<ResultModel<List<OrderModel>>>> {
        // A new holder is made per call. Observers of an earlier status change therefore never see
        // this call's result, and this result is not kept after its observers go away.
        val status = MutableLiveData<ResultContainer<ResultModel<List<OrderModel>>>>()
        // The third StatusBodyParams argument is always 1 from this method.
        disposable = client.changeStatus(StatusBodyParams(i_order_id, i_status, 1))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { model: ResultModel<List<OrderModel>> -> status.postValue(ResultContainer(model)) },
                { error: Throwable -> Log.e("ERROR", error.message.toString()); status.postValue(ResultContainer(null, error)) }
            )

        return status
    }

    fun addLessons(i_order_id: Int?)
            : MutableLiveData<ResultContainer<ResultModel<List<OrderModel>>>> {
        // i_order_id.toString() turns a null id into the text "null", which is sent as the lesson
        // parameter.
        disposable = client.addLesson(AddLessonParams(i_order_id.toString()))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { model: ResultModel<List<OrderModel>> -> this.onRetrieveAddLesson(model) },
                { error: Throwable -> this.onRetrieveAddLessonError(error) }
            )

        return addLesson
    }

    override fun onCleared() {
        // Only the subscription stored last is disposed here.
        disposable?.dispose()
    }

}
