/*
 * Shows the list of notifications, loaded through a view model shared with the host activity.
 * onCreate gets the model, and onViewCreated observes getAllNotification and sends each result to
 * onError or onSuccess. onSuccess then builds the RecyclerView adapter. Unlike the courses screen
 * there is no filter or search, so data is requested only when the view is created. onResume hides
 * the activity's back button each time the page is shown.
 */
package com.tallevio.trainersstation.view.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tallevio.trainersstation.R
import com.tallevio.trainersstation.api.ResultModel
import com.tallevio.trainersstation.model.NotificationModel
import com.tallevio.trainersstation.view.adapter.NotificationListAdapter
import com.tallevio.trainersstation.viewModel.NotificationScreenFragmentVM

import retrofit2.HttpException

class NotificationScreenFragment : Fragment() {

    private lateinit var model: NotificationScreenFragmentVM


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Activity-scoped, so it is shared with other fragments of the same activity that request
        // this view model. This throws if the fragment is not attached.
        model = ViewModelProviders.of(activity ?: throw Exception("Invalid Activity")).get(NotificationScreenFragmentVM::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_notification_layout, container, false)
    }

    override fun onResume() {
        super.onResume()
        // The back button belongs to the activity and is hidden each time this page is shown (the
        // pager resumes only the shown page), which undoes the visibility CoursesScreenFragment
        // may have set for the same view.
        val backBtn: RelativeLayout = activity!!.findViewById(R.id.backBtn)
        // INVISIBLE hides the button but still keeps its space in the activity layout.
        backBtn.visibility = View.INVISIBLE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The observer is tied to the view's lifecycle, so recreating the view replaces it.
        model.getAllNotification().observe(viewLifecycleOwner, Observer {
            // There is no else branch, so a result that is neither error nor success leaves the
            // list unchanged. A null result makes it!! throw.
            when {
                it!!.isError() -> onError(it.error!!)
                it.isSuccess() -> onSuccess(it.data!!)
            }
        })
    }


    /**
     * Only an HTTP 500 shows a toast, while other HTTP errors are only logged. Any non-HTTP
     * failure shows the same toast string.
     */
    private fun onError(error: Throwable) {
        if (error is HttpException) {
            val errorBody = "${error.response()!!.errorBody()?.string()}"
            if (error.response()!!.code() == 500) Toast.makeText(context, getString(R.string.accept), Toast.LENGTH_SHORT).show()
            Log.e("ERROR", errorBody)
        } else Toast.makeText(context, getString(R.string.accept), Toast.LENGTH_SHORT).show()
    }

    /**
     * A null resultObject is shown as an empty list.
     */
    private fun onSuccess(data: ResultModel<List<NotificationModel>>?) {
        if (data != null) {
            Log.e("Courses List :", "Success")
            if (data.success.resultObject != null) initAdapter(data.success.resultObject) else initAdapter(ArrayList())
        } else Toast.makeText(context, getString(R.string.accept), Toast.LENGTH_SHORT).show()
    }


    private fun initAdapter(itemsList: List<NotificationModel>) {
        // Each call replaces the layout manager and adapter, so the list is rebuilt from the top
        // rather than updated in place.
        requireView().findViewById<RecyclerView>(R.id.notificationRV).removeAllViews()

        val notificationAdapter = NotificationListAdapter(requireContext(), itemsList)
        requireView().findViewById<RecyclerView>(R.id.notificationRV).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = notificationAdapter
        }
    }

    companion object {
        /**
         * Gives the fragment an empty arguments bundle. This fragment reads no arguments.
         */
        fun newInstance(): NotificationScreenFragment {
            val fragment = NotificationScreenFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

}
