/*
 * Shows the list of all trainers, fetched through a view model scoped to the host activity.
 * onCreate sets the model, then onViewCreated observes getAllTrainers once. A success goes to
 * onSuccess, which rebuilds the RecyclerView adapter, and an error goes to onError, which may show
 * a toast. onResume hides the activity's back button each time this page is shown.
 */
package com.tallevio.trainersstation.view.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.tallevio.trainersstation.model.LoginModel
import com.tallevio.trainersstation.view.adapter.TrainersListAdapter
import com.tallevio.trainersstation.viewModel.TrainersScreenFragmentVM

import retrofit2.HttpException

class TrainersScreenFragment :  Fragment(){
    private lateinit var model: TrainersScreenFragmentVM
    private var textToSearch = ""

    companion object {
        /**
         * The arguments bundle is empty, and nothing in this class reads it.
         */
        fun newInstance(): TrainersScreenFragment {
            val fragment = TrainersScreenFragment()
            val args = Bundle()
            fragment.setArguments(args)
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated layout must contain a RecyclerView with the id coursesRV, which initAdapter
        // looks up.
        return inflater.inflate(R.layout.fragment_trainers, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoping to the activity means any fragment of that activity that asks for this class
        // gets the same instance. It throws if the fragment is not attached. It must run before
        // onViewCreated.
        model = ViewModelProviders.of(activity ?: throw Exception("Invalid Activity"))
            .get(TrainersScreenFragmentVM::class.java)
    }

    override fun onResume() {
        super.onResume()
        // The pager resumes only the page that is shown, so each time this screen is shown it
        // hides the back button. INVISIBLE keeps the button's space in the layout.
        activity!!.findViewById<RelativeLayout>(R.id.backBtn).visibility = View.INVISIBLE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getTrainers()
        view.findViewById<LinearLayout>(R.id.searBarView).findViewById<TextView>(R.id.searchValueET).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                textToSearch = s.toString()
            }
        })
    }

    private fun getTrainers() {
        // The fragment is the lifecycle owner, so results arrive only while it is at least
        // started.
        model.getAllTrainers().observe(this, object :
            Observer<ResultContainer<ResultModel<List<LoginModel>>>> {
            override fun onChanged(resultContainer: ResultContainer<ResultModel<List<LoginModel>>>?) {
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

    private fun initAdapter(itemsList: List<LoginModel>) {
        requireView().findViewById<RecyclerView>(R.id.coursesRV).removeAllViews()
        // Each result builds a new adapter and layout manager rather than updating the existing
        // ones.
        val adapter = TrainersListAdapter(context!!, itemsList)
        requireView().findViewById<RecyclerView>(R.id.coursesRV).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.coursesRV).adapter = adapter

    }

    private fun onError(throwable : Throwable?) {
        if (throwable is HttpException) {
            // The `!!` assumes an HttpException always carries a response, and its error body is
            // read as a string once.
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

    private fun onSuccess(data: ResultModel<List<LoginModel>>?) {
        if (data != null) {
            Log.e("Courses List :", "Success")
            // A null list becomes an empty one, so any previously shown trainers are cleared.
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
