/*
 * Shows a list of courses that the user can filter by course type and by search text, loaded
 * through a view model shared with the host activity. The type buttons and the search field update
 * coursesType and textToSearch and then call getCoursesWithType. That method observes the LiveData
 * for the current filters and sends each result to onError or onSuccess. onSuccess then rebuilds
 * the RecyclerView adapter. onCreate must run before any load, because model is lateinit and is
 * only set there.
 */
package com.tallevio.trainersstation.view.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tallevio.trainersstation.R
import com.tallevio.trainersstation.api.ResultModel
import com.tallevio.trainersstation.model.CourseModel
import com.tallevio.trainersstation.util.LoginClass
import com.tallevio.trainersstation.view.adapter.CoursesListAdapter
import com.tallevio.trainersstation.viewModel.CoursesScreenFragmentVM

import retrofit2.HttpException

class CoursesScreenFragment : Fragment() {
    private lateinit var model: CoursesScreenFragmentVM
    // 2 = normal courses, 1 = VIP courses
    private var coursesType: Int = 2
    /**
     * Starts empty, so the first load is unfiltered by text, and each change in the search field
     * replaces it with the whole current text.
     */
    private var textToSearch: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.courses_fragment_layout, container, false)
    }

    companion object {
        fun newInstance(): CoursesScreenFragment {
            val fragment = CoursesScreenFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The view model is scoped to the activity, so fragments of the same activity that request
        // CoursesScreenFragmentVM get the same instance. This throws if the fragment is not
        // attached.
        model = ViewModelProviders.of(activity ?: throw Exception("Invalid Activity")).get(CoursesScreenFragmentVM::class.java)
    }

    override fun onResume() {
        super.onResume()
        // The pager resumes only the page that is shown, so this runs each time this page is
        // shown. The back button lives in the activity layout, not in this fragment; it is only
        // shown for logged-in users whose i_type is 2.
        if (LoginClass.isLoggedIn()) {
            if (LoginClass.login.user!!.i_type == 2) {
                val backBtn: RelativeLayout = activity!!.findViewById(R.id.backBtn)
                backBtn.visibility = View.VISIBLE
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initTypesTopBar()
        // First load uses the defaults: type 2 and empty search text.
        getCoursesWithType()

        val searchLayout: LinearLayout = requireView().findViewById(R.id.searBarView)
        searchLayout.findViewById<TextView>(R.id.searchValueET).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                textToSearch = s.toString()
                // Every keystroke triggers a new request with the full field text; nothing delays
                // or merges them.
                getCoursesWithType()
            }

        })
    }

    private fun initTypesTopBar() {
        val vipBtn: Button = requireView().findViewById<LinearLayout>(R.id.typesBarView).findViewById(R.id.vipBtn)
        val normalBtn: Button = requireView().findViewById<LinearLayout>(R.id.typesBarView).findViewById(R.id.normalBtn)

        // The selected button gets the primary colour with white text and the other button turns
        // white with black text. The starting colours come from the layout, not from this code.
        normalBtn.setOnClickListener {
            coursesType = 2
            normalBtn.setBackgroundColor(requireContext().getColor(R.color.colorPrimary))
            normalBtn.setTextColor(Color.WHITE)
            vipBtn.setBackgroundColor(Color.WHITE)
            vipBtn.setTextColor(Color.BLACK)
            getCoursesWithType()
        }

        vipBtn.setOnClickListener {
            coursesType = 1
            vipBtn.setBackgroundColor(requireContext().getColor(R.color.colorPrimary))
            vipBtn.setTextColor(Color.WHITE)
            normalBtn.setBackgroundColor(Color.WHITE)
            normalBtn.setTextColor(Color.BLACK)
            getCoursesWithType()
        }
    }

    private fun getCoursesWithType() {
        // Each call replaces this fragment's observer on the LiveData returned here, tied to this
        // fragment's lifecycle.
        model.getAllCourses(coursesType, textToSearch, null, null).also { it.removeObservers(this) }.observe(this, Observer {
            // There is no else branch, so a result that is neither error nor success is ignored. A
            // null result makes it!! throw.
            when {
                it!!.isError() -> onError(it.error!!)
                it.isSuccess() -> onSuccess(it.data!!)
            }
        })
    }

    private fun initAdapter(itemsList: List<CourseModel>) {
        // Each result builds a new adapter and layout manager, so the list is redrawn from the top
        // instead of being updated in place.
        requireView().findViewById<RecyclerView>(R.id.coursesRV).removeAllViews()

        val coursesAdapter = CoursesListAdapter(requireContext(), itemsList)
        requireView().findViewById<RecyclerView>(R.id.coursesRV).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = coursesAdapter
        }
    }


    private fun onError(error: Throwable) {
        if (error is HttpException) {
            // If the response has no error body, the template yields the text "null".
            val errorBody = "${error.response()!!.errorBody()?.string()}"
            // Only a 500 status shows a toast; other HTTP errors are only logged. Non-HTTP
            // failures always show the same toast.
            if (error.response()!!.code() == 500) Toast.makeText(context, getString(R.string.accept), Toast.LENGTH_SHORT).show()
            Log.e("ERROR", errorBody)
        } else Toast.makeText(context, getString(R.string.accept), Toast.LENGTH_SHORT).show()
    }

    private fun onSuccess(data: ResultModel<List<CourseModel>>?) {
        if (data != null) {
            Log.e("Courses List :", "Success")
            // A null resultObject shows an empty list instead of keeping the old one.
            if (data.success.resultObject != null) initAdapter(data.success.resultObject) else initAdapter(ArrayList())
        } else Toast.makeText(context, getString(R.string.accept), Toast.LENGTH_SHORT).show()
    }

}
