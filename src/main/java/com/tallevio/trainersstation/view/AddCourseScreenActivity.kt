/*
 * Screen with a form for creating a course. Tapping the add button runs validateData first; only a
 * valid form shows the spinner and sends the fields as AddCourseParams through the view model. The
 * view model's LiveData then routes the result to onError or onSuccess, and both hide the spinner
 * first. A course that comes back opens the courses screen as a fresh task.
 */
package com.tallevio.trainersstation.view

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.tallevio.trainersstation.R
import com.tallevio.trainersstation.api.AddCourseParams
import com.tallevio.trainersstation.model.CourseModel
import com.tallevio.trainersstation.util.Shared
import com.tallevio.trainersstation.view.adapter.CustomSpinnerAdapter
import com.tallevio.trainersstation.viewModel.AddCourseScreenVM
import kotlinx.android.synthetic.main.activity_add_course_screen.*
import retrofit2.HttpException

class AddCourseScreenActivity : AppCompatActivity() {
    lateinit var backBtn: RelativeLayout
    lateinit var viewModel: AddCourseScreenVM
    /**
     * Filled from the course_type array in initView; index 0 is the placeholder that validateData
     * rejects.
     */
    lateinit var courseTypes: ArrayList<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_course_screen)
        viewModel = ViewModelProviders.of(this).get(AddCourseScreenVM::class.java)
        initView()
    }

    private fun initView() {
        // The spread copies the resource array into a mutable list shared by the adapter, the
        // validation and the request.
        courseTypes = arrayListOf(*resources.getStringArray(R.array.course_type))
        val adapter = CustomSpinnerAdapter(this, courseTypes)
        spinnerTypeACS.adapter = adapter
        topBarView.findViewById<Button>(R.id.menuBtn).visibility = View.GONE
        titleTV.text = getText(R.string.add_course_screen)
        rightBtn.visibility = View.VISIBLE
        rightBtn.setBackgroundColor(resources.getColor(R.color.dark_grey, null))
        rightBtn.setTextColor(Color.WHITE)
        rightBtn.text = getString(R.string.add)
        backBtn = topBarView.findViewById(R.id.backBtn)
        topBarView.findViewById<ImageView>(R.id.menuOrBackIV).setImageResource(R.drawable.ic_back)

        backBtn.setOnClickListener { finish() }
        // Nothing is sent and no spinner is shown unless validation passes, so an invalid form
        // only marks a field or shows a toast.
        rightBtn.setOnClickListener {
            if (validateData()) {
                Shared.showProgress(spin_kit)

                // validateData has checked that the numeric fields hold whole numbers.
                viewModel.addCourse(

                    AddCourseParams(
                        courseNameTV.text.toString(),
                        courseNameEnglishTV.text.toString(),
                        lessonsCountET.text.toString().toInt(),
                        durationDaysTV.text.toString(),
                        priceTV.text.toString().toInt(),
                        courseTypes.indexOf(courseTypes[spinnerTypeACS.selectedItemPosition])
                    )
                ).observe(this, Observer {
                    // Error is checked before success, so a result flagged as both goes only to
                    // onError; one flagged as neither does nothing and the spinner stays visible.
                    when {
                        it!!.isError -> onError(it.error!!)
                        // Only the first element of resultObject is passed on; an empty list
                        // throws here.
                        it.isSuccess -> onSuccess(it.data!!.success.resultObject!![0])
                    }
                })
            }
        }
    }

    fun onError(e: Throwable) {
        Shared.hideProgress(spin_kit)
        if (e is HttpException) {
            // The response text is logged; only HTTP 500 shows a toast, other HTTP codes are only
            // logged.
            val s = e.response()!!.errorBody()?.string()
            // Example: a 404 response logs its body but shows nothing to the user.
            if (e.response()!!.code() == 500)
                Toast.makeText(this, getString(R.string.internet_problem), Toast.LENGTH_SHORT)
                    .show()
            Log.e("ERROR", s)
        } else {
            // Any error that is not an HTTP error shows the same credentials message.
            Toast.makeText(this, getString(R.string.error_in_credencial), Toast.LENGTH_SHORT)
                .show()
        }
    }

    fun onSuccess(data: CourseModel?) {
        Shared.hideProgress(spin_kit)
        if (data != null) {
            // The spinner is shown again while the next screen starts.
            Shared.showProgress(spin_kit)
            Log.e("login done", "Success")
            val intent = Intent(this, CoursesMainScreenActivity::class.java)
            // Clearing the task means back from the courses screen does not return to this form.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        } else
            Toast.makeText(this, getString(R.string.error_in_credencial), Toast.LENGTH_SHORT).show()
    }

    /**
     * Checks fields in form order and stops at the first empty one, or the first number field that
     * holds no whole number, so only that field gets an error; the type must differ from the
     * placeholder at index 0.
     */
    fun validateData(): Boolean {
        var isValidateData = false
        if (courseNameTV.text.toString().isEmpty()) {
            courseNameTV.error = getString(R.string.important_information)
            isValidateData = false
        } else if (courseNameEnglishTV.text.toString().isEmpty()) {
            courseNameEnglishTV.error = getString(R.string.important_information)
            isValidateData = false
        } else if (lessonsCountET.text.toString().toIntOrNull() == null) {
            lessonsCountET.error = getString(R.string.important_information)
            isValidateData = false
        } else if (durationDaysTV.text.toString().isEmpty()) {
            durationDaysTV.error = getString(R.string.important_information)
            isValidateData = false

        } else if (priceTV.text.toString().toIntOrNull() == null) {
            priceTV.error = getString(R.string.important_information)
            isValidateData = false

        } else if (courseTypes[spinnerTypeACS.selectedItemPosition] != courseTypes[0]) {

            isValidateData = true
        } else {
            isValidateData = false
            Toast.makeText(this, getString(R.string.select_course_type), Toast.LENGTH_SHORT)
                .show()
        }
        return isValidateData
    }
}
