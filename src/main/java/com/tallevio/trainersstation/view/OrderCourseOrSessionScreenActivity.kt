/*
 * Collects a date, a time and a map point for an order, checks that each is set, then sends the
 * order through the view model. On a reply that carries a result object it starts the courses main
 * screen in a fresh task. The pickers write their values straight into the three text views, which
 * act as the form's state. The place, though, is read back from the shared
 * LocationPickerDialog.LocationData object and not from the view, so both validation and the
 * request depend on that object. A failed call and a success without a result object end in the
 * same toast.
 */
package com.tallevio.trainersstation.view

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.tallevio.trainersstation.R
import com.tallevio.trainersstation.api.ResultModel
import com.tallevio.trainersstation.model.AddOrderDetailModel
import com.tallevio.trainersstation.util.LocationPickerDialog
import com.tallevio.trainersstation.util.Shared
import com.tallevio.trainersstation.viewModel.OrderCourseOrSessionScreenVM
import kotlinx.android.synthetic.main.activity_order_course_or_session_screen.*
import java.util.Calendar
import java.util.Locale

/**
 * Orders the course or session given by the extras courseID, fk_i_trainer_id and i_type; the
 * course type (2 normal, 1 VIP) is sent as the lesson type.
 */
class OrderCourseOrSessionScreenActivity : AppCompatActivity() {
    lateinit var viewModel: OrderCourseOrSessionScreenVM
    /**
     * Used only for the pickers' starting values. It is captured when the activity is created and
     * is never advanced, so both dialogs open at that moment.
     */
    private val calendar = Calendar.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_course_or_session_screen)
        viewModel = ViewModelProviders.of(this).get(OrderCourseOrSessionScreenVM::class.java)
        initView()
    }

    private fun initView() {
        backBtn.setOnClickListener { finish() }
        dateTV.setOnClickListener {
            // DatePickerDialog months are zero-based, so month + 1 is written: picking 7 March
            // 2030 arrives as month 2 and becomes 2030-03-07. Locale.US keeps the digits ASCII
            // whatever the app language, since this text is sent as the order date.
            DatePickerDialog(this, { _, year, month, day ->
                dateTV.text = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day)
                // Clears the mark that validateData may have left, because the field is now
                // filled.
                dateTV.error = null
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
        }
        timeTV.setOnClickListener {
            // The true argument asks for a 24-hour clock, matching HOUR_OF_DAY and the %02d:%02d
            // text, so 9:05 PM is written as 21:05.
            TimePickerDialog(this, { _, hour, minute ->
                timeTV.text = String.format(Locale.US, "%02d:%02d", hour, minute)
                timeTV.error = null
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show()
        }
        placeTV.setOnClickListener {
            // The map stores the picked point in LocationData; OK shows it, the order reads it.
            val dialog = LocationPickerDialog.newInstance()
            dialog.onOk = {
                LocationPickerDialog.LocationData.apply {
                    // Only a picked point has a latitude label. Without one the view keeps its old
                    // text, and validateData later refuses the form on the same null.
                    if (mLatitudeLabel != null) placeTV.text = "$mLatitudeLabel, $mLongitudeLabel"
                }
                placeTV.error = null
                dialog.dismiss()
            }
            dialog.onCancel = { dialog.dismiss() }
            dialog.show(supportFragmentManager, "location")
        }
        rightBtn.setOnClickListener {
            // Nothing is sent and no spinner is shown until all three fields pass.
            if (validateData()) {
                Shared.showProgress(spin_kit)
                // A missing course or trainer id falls back to 0 and a missing type to 2. The date
                // and time go as the pickers formatted them, and the point as the two labels from
                // LocationData. Each click calls addOrder again and observes what it returns with
                // this activity as lifecycle owner.
                viewModel.addOrder(
                    intent.getIntExtra("courseID", 0),
                    intent.getIntExtra("fk_i_trainer_id", 0),
                    dateTV.text.toString(),
                    timeTV.text.toString(),
                    LocationPickerDialog.LocationData.mLatitudeLabel,
                    LocationPickerDialog.LocationData.mLongitudeLabel,
                    intent.getIntExtra("i_type", 2)
                ).observe(this, Observer {
                    // A result that is neither error nor success leaves the spinner showing and
                    // does nothing.
                    when {
                        it!!.isError -> onError()
                        it.isSuccess -> onSuccess(it.data)
                    }
                })
            }
        }
    }

    private fun onError() {
        Shared.hideProgress(spin_kit)
        Toast.makeText(this, getString(R.string.internet_problem), Toast.LENGTH_SHORT).show()
    }

    private fun onSuccess(data: ResultModel<List<AddOrderDetailModel>>?) {
        Shared.hideProgress(spin_kit)
        // A reply counts as an order only when it carries success.resultObject. A null data,
        // success or result object takes the error path.
        if (data?.success?.resultObject != null) {
            val intent = Intent(this, CoursesMainScreenActivity::class.java)
            // CLEAR_TASK together with NEW_TASK drops this screen and every activity below it, so
            // Back from the main screen cannot return to the finished form.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        } else onError()
    }

    /**
     * Checks the fields in screen order and stops at the first empty one, so at most one error
     * mark is set per attempt. The place is judged by LocationData, not by placeTV's text.
     */
    private fun validateData(): Boolean {
        if (dateTV.text.isEmpty()) {
            dateTV.error = getString(R.string.important_information)
            return false
        } else if (timeTV.text.isEmpty()) {
            timeTV.error = getString(R.string.important_information)
            return false
        } else if (LocationPickerDialog.LocationData.mLatitudeLabel == null) {
            placeTV.error = getString(R.string.important_information)
            return false
        }
        return true
    }
}
