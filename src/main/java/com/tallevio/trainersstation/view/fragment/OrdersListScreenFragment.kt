package com.tallevio.trainersstation.view.fragment

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tallevio.trainersstation.R
import com.tallevio.trainersstation.api.ResultModel
import com.tallevio.trainersstation.model.OrderModel
import com.tallevio.trainersstation.view.adapter.OrderListAdapter
import com.tallevio.trainersstation.viewModel.OrdersListScreenFragmentVM

import retrofit2.HttpException

/**
 * A simple [Fragment] subclass.
 * Use the [OrdersListScreenFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class OrdersListScreenFragment : Fragment() {
    private lateinit var model: OrdersListScreenFragmentVM
    /**
     * Status filter sent to getAllOrders. Values 1 to 5 map to the new, ok, payed, finished and
     * canceled buttons, and 1 (new) is the default shown on open.
     */
    internal var orderStatus = 1

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_orders_list, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The ViewModel is scoped to the host activity, not this fragment, so its state outlives a
        // recreated fragment. It throws if the fragment is not attached yet.
        model = activity?.let { ViewModelProviders.of(it).get(OrdersListScreenFragmentVM::class.java) }
            ?: throw Exception("Invalid Activity")
    }

    override fun onResume() {
        super.onResume()
        // The back button belongs to the activity layout, not this fragment's view. The pager
        // resumes only the page that is shown, so it is hidden each time this page is shown and
        // is never shown again by this class.
        activity!!.findViewById<RelativeLayout>(R.id.backBtn).visibility = View.INVISIBLE
        getOrdersWithType()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Init buttons; each one selects an order status filter
                    getOrdersWithType()
            val newTV=view.findViewById<TextView>(R.id.newTV)
            val okTV=view.findViewById<TextView>(R.id.okTV)
            val payedTV=view.findViewById<TextView>(R.id.payedTV)
            val finishedTV=view.findViewById<TextView>(R.id.finishedTV)
            val canceledTV=view.findViewById<TextView>(R.id.canceledTV)

            // Marks the default filter as selected to match orderStatus = 1 before any tap.
            newTV.setTextColor(Color.WHITE)
        newTV.setBackgroundColor(ContextCompat.getColor(context!!, R.color.colorPrimary))

            // Each listener highlights its own button, resets the other four to black on white,
            // then sets the matching orderStatus and reloads. A new status needs a button, a
            // listener and a reset line in every other listener.
            newTV.setOnClickListener {
                newTV.setTextColor(Color.WHITE)
                newTV.setBackgroundColor(ContextCompat.getColor(context!!, R.color.colorPrimary))
                okTV.setTextColor(Color.BLACK)
                okTV.setBackgroundColor(Color.WHITE)
                payedTV.setTextColor(Color.BLACK)
                payedTV.setBackgroundColor(Color.WHITE)
                finishedTV.setTextColor(Color.BLACK)
                finishedTV.setBackgroundColor(Color.WHITE)
                canceledTV.setTextColor(Color.BLACK)
                canceledTV.setBackgroundColor(Color.WHITE)
                orderStatus=1
                getOrdersWithType()
            }
            okTV.setOnClickListener {
                okTV.setTextColor(Color.WHITE)
                okTV.setBackgroundColor(ContextCompat.getColor(context!!, R.color.colorPrimary))
                newTV.setTextColor(Color.BLACK)
                newTV.setBackgroundColor(Color.WHITE)
                payedTV.setTextColor(Color.BLACK)
                payedTV.setBackgroundColor(Color.WHITE)
                finishedTV.setTextColor(Color.BLACK)
                finishedTV.setBackgroundColor(Color.WHITE)
                canceledTV.setTextColor(Color.BLACK)
                canceledTV.setBackgroundColor(Color.WHITE)
                orderStatus=2
                getOrdersWithType()
            }
            payedTV.setOnClickListener {
                payedTV.setTextColor(Color.WHITE)
                payedTV.setBackgroundColor(ContextCompat.getColor(context!!, R.color.colorPrimary))
                okTV.setTextColor(Color.BLACK)
                okTV.setBackgroundColor(Color.WHITE)
                newTV.setTextColor(Color.BLACK)
                newTV.setBackgroundColor(Color.WHITE)
                finishedTV.setTextColor(Color.BLACK)
                finishedTV.setBackgroundColor(Color.WHITE)
                canceledTV.setTextColor(Color.BLACK)
                canceledTV.setBackgroundColor(Color.WHITE)
                orderStatus=3
                getOrdersWithType()
            }
            finishedTV.setOnClickListener {
                finishedTV.setTextColor(Color.WHITE)
                finishedTV.setBackgroundColor(ContextCompat.getColor(context!!, R.color.colorPrimary))
                okTV.setTextColor(Color.BLACK)
                okTV.setBackgroundColor(Color.WHITE)
                payedTV.setTextColor(Color.BLACK)
                payedTV.setBackgroundColor(Color.WHITE)
                newTV.setTextColor(Color.BLACK)
                newTV.setBackgroundColor(Color.WHITE)
                canceledTV.setTextColor(Color.BLACK)
                canceledTV.setBackgroundColor(Color.WHITE)
                orderStatus=4
                getOrdersWithType()
            }
            canceledTV.setOnClickListener {
                canceledTV.setTextColor(Color.WHITE)
                canceledTV.setBackgroundColor(ContextCompat.getColor(context!!, R.color.colorPrimary))
                okTV.setTextColor(Color.BLACK)
                okTV.setBackgroundColor(Color.WHITE)
                payedTV.setTextColor(Color.BLACK)
                payedTV.setBackgroundColor(Color.WHITE)
                finishedTV.setTextColor(Color.BLACK)
                finishedTV.setBackgroundColor(Color.WHITE)
                newTV.setTextColor(Color.BLACK)
                newTV.setBackgroundColor(Color.WHITE)
                orderStatus=5
                getOrdersWithType()
            }
    }

    internal fun getOrdersWithType() {
        // Each call replaces this fragment's observer on the LiveData getAllOrders returns, bound
        // to the fragment's lifecycle. onViewCreated, onResume and every filter tap all call this,
        // so one screen visit fetches at least twice.
        model.getAllOrders(orderStatus, "", null, null).also { it.removeObservers(this) }.observe(this, Observer { container ->
            if (container!!.isError) {
                this@OrdersListScreenFragment.onError(container.error!!)
            } else if (container.isSuccess) {
                this@OrdersListScreenFragment.onSuccess(container.data!!)
            }
        })
    }

    private fun initAdapter(itemsList: List<OrderModel>) {
        // Clears any old child views before a new adapter replaces the old one. Calling this after
        // the view is destroyed throws, because view is forced non-null.
        view!!.findViewById<RecyclerView>(R.id.ordersRV).removeAllViews()
        val context = context!!
        val adapter = OrderListAdapter(context, itemsList)
        view!!.findViewById<RecyclerView>(R.id.ordersRV).layoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.ordersRV).adapter = adapter
    }

    private fun onError(e: Throwable) {

        if (e is HttpException) {

            val response = e.response()
            // The error body's content: the server message.
            val errorMsg = response!!.errorBody()?.string()
            // Only a 500 response shows a toast. Other HTTP codes are just logged. Errors that are
            // not HTTP errors always show a toast.
            if (response.code() == 500) {
                Toast.makeText(context, getString(R.string.accept), Toast.LENGTH_SHORT).show()
            }
            Log.e("ERROR", errorMsg)

        } else {
            Toast.makeText(context, getString(R.string.accept), Toast.LENGTH_SHORT).show()
        }

    }

    private fun onSuccess(data: ResultModel<List<OrderModel>>?) {

        if (data != null) {
            Log.e("OrderModel List :", "Success")
            // A null resultObject is treated as no orders. The list is cleared so the previous
            // filter's rows are not left on screen.
            if (data.success.resultObject != null) {
                initAdapter(data.success.resultObject)
            } else {

                initAdapter(ArrayList())
                Toast.makeText(context, getString(R.string.no_data), Toast.LENGTH_SHORT).show()
            }

        } else {

            // A null result body counts as a network problem, as distinct from a successful empty
            // list.
            Toast.makeText(context, getString(R.string.internet_problem), Toast.LENGTH_SHORT).show()
        }


    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.

         * @return A new instance of fragment OrdersListScreenFragment.
         */
        fun newInstance(): OrdersListScreenFragment {
            val fragment = OrdersListScreenFragment()
            // The fragment takes no parameters, but an empty arguments bundle is still set so
            // callers can add entries later.
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
