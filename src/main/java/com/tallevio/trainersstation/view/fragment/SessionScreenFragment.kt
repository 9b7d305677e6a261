/*
 * Shows a list of courses filtered by a type and a search text, fetched through a view model
 * scoped to the host activity. View creation, the two type buttons and every change to the search
 * field all call getCoursesWithType, which reads the shared coursesType and textToSearch fields
 * and observes the view model's result. That result goes to onError, which may show a toast, or to
 * onSuccess, which rebuilds the RecyclerView adapter. The model is set in onCreate, so it exists
 * before onViewCreated starts the first fetch.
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
import com.tallevio.trainersstation.api.ResultContainer
import com.tallevio.trainersstation.api.ResultModel
import com.tallevio.trainersstation.model.CourseModel
import com.tallevio.trainersstation.util.LoginClass
import com.tallevio.trainersstation.view.adapter.SessionsListAdapter
import com.tallevio.trainersstation.viewModel.SessionScreenFragmentVM

import retrofit2.HttpException

class SessionScreenFragment : Fragment() {
    private lateinit var model: SessionScreenFragmentVM
    /**
     * Starts at 2, which matches the normal button. The vip button sets it to 1. It is sent as the
     * first argument of every fetch.
     */
    private  var coursesType : Int = 2
    /**
     * Holds the search field's full current text. It is empty until the user types and is sent
     * with every fetch.
     */
    private var textToSearch = ""


    companion object {
        /**
         * The arguments bundle is empty, and nothing in this class reads it.
         */
        fun newInstance(): SessionScreenFragment {
            val fragment = SessionScreenFragment()
            val args = Bundle()
            fragment.setArguments(args)
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.courses_fragment_layout, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoping to the activity means any fragment of that activity that asks for this class
        // gets the same instance. It throws if the fragment is not attached.
        model = ViewModelProviders.of(activity ?: throw Exception("Invalid Activity"))
            .get(SessionScreenFragmentVM::class.java)
    }

    override fun onResume() {
        super.onResume()
        // The pager resumes only the page that is shown, so each time this page is shown it
        // reveals the activity's back button for logged-in users of type 2; it is never hidden
        // here. The button is in the activity's view, not this fragment's.
        if(LoginClass.isLoggedIn()) {
            // The `!!` assumes a logged-in login always carries a user.
            val userType = LoginClass.login.user!!.i_type
            if(userType == 2){
                activity!!.findViewById<RelativeLayout>(R.id.backBtn).visibility = View.VISIBLE
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initTypesTopBar()
        getCoursesWithType()
        // onTextChanged fires on every edit with the whole text. For example, typing "ab" starts
        // one fetch with "a" and then another with "ab".
        view.findViewById<LinearLayout>(R.id.searBarView).findViewById<TextView>(R.id.searchValueET).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                textToSearch = s.toString()
                getCoursesWithType()
            }
        })
    }

    private fun initTypesTopBar() {
        // requireView throws until the view exists, so this only runs from onViewCreated.
        val normalBtn = requireView().findViewById<LinearLayout>(R.id.typesBarView).findViewById<Button>(R.id.normalBtn)
        val vipBtn = requireView().findViewById<LinearLayout>(R.id.typesBarView).findViewById<Button>(R.id.vipBtn)

        // Each button highlights itself with the primary colour, resets the other to white with
        // black text, and refetches. Clicking the button that is already selected still refetches.
        normalBtn.setOnClickListener {
            coursesType = 2
            normalBtn.setBackgroundColor(context!!.getColor(R.color.colorPrimary))
            normalBtn.setTextColor(Color.WHITE)
            vipBtn.setBackgroundColor(Color.WHITE)
            vipBtn.setTextColor(Color.BLACK)
            getCoursesWithType()
        }

        vipBtn.setOnClickListener {
            coursesType = 1
            vipBtn.setBackgroundColor(context!!.getColor(R.color.colorPrimary))
            vipBtn.setTextColor(Color.WHITE)
            normalBtn.setBackgroundColor(Color.WHITE)
            normalBtn.setTextColor(Color.BLACK)
            getCoursesWithType()
        }
    }

    private fun getCoursesWithType() {
        // Each call replaces this fragment's observer. Delivery is tied to the fragment's
        // lifecycle and happens only while it is at least started.
        model.getAllCourses(coursesType, textToSearch, null, null).also { it.removeObservers(this) }.observe(this, object :
            Observer<ResultContainer<ResultModel<List<CourseModel>>>> {
            override fun onChanged(resultContainer: ResultContainer<ResultModel<List<CourseModel>>>?) {
                // A null container throws. A container that is neither an error nor a success is
                // ignored.
                resultContainer!!.let {
                    if (it.isError)
                        onError(it.error)
                    else if (it.isSuccess)
                        onSuccess(it.data!!)
                }
            }
        })
    }

    private fun initAdapter(itemsList: List<CourseModel>) {
        // Each result builds a new adapter and layout manager rather than updating the existing
        // ones.
        requireView().findViewById<RecyclerView>(R.id.coursesRV).removeAllViews()
        val adapter = SessionsListAdapter(context!!, itemsList)
        requireView().findViewById<RecyclerView>(R.id.coursesRV).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.coursesRV).adapter = adapter

    }

    private fun onError(throwable : Throwable?) {
        if (throwable is HttpException) {
            // The `!!` assumes an HttpException always carries a response.
            val errorMessage = throwable.response()!!.errorBody()?.string()
            // Only status 500 shows a toast. Other HTTP errors are just logged.
            if (throwable.response()!!.code() == 500) {
                Toast.makeText(context, getString(R.string.accept), Toast.LENGTH_SHORT).show()
            }
            Log.e("ERROR", errorMessage)
        } else {
            Toast.makeText(context, getString(R.string.accept), Toast.LENGTH_SHORT).show()
        }
    }

    private fun onSuccess(data: ResultModel<List<CourseModel>>?) {
        if (data != null) {
            Log.e("Courses List :", "Success")
            // A null list becomes an empty one, so results from a previous search are cleared.
            if (data.success.resultObject != null) {
                initAdapter(data.success.resultObject)
            }else{
                initAdapter(mutableListOf())
            }
        }
        else{
            // When there is no data, the toast is shown and the current list stays as it is.
            Toast.makeText(context, getString(R.string.accept), Toast.LENGTH_SHORT).show()
        }
    }
}
