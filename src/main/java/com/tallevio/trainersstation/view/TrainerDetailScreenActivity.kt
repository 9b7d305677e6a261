/*
 * Shows one trainer's course prices and course list. The trainer arrives as a JSON string in the
 * TRAINER extra and is parsed into a LoginModel, whose full name becomes both the title and the
 * search text for every fetch. Two type buttons switch coursesType, restyle themselves and fetch
 * again through CoursesScreenFragmentVM. Each fetch shows the spin_kit progress first, and both
 * onSuccess and onError hide it; onSuccess rebuilds the list with a new CoursesListAdapter,
 * onError only shows a toast or logs.
 */
package com.tallevio.trainersstation.view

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
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.tallevio.trainersstation.R
import com.tallevio.trainersstation.api.ResultContainer
import com.tallevio.trainersstation.api.ResultModel
import com.tallevio.trainersstation.model.CourseModel
import com.tallevio.trainersstation.model.LoginModel
import com.tallevio.trainersstation.util.Shared
import com.tallevio.trainersstation.view.adapter.CoursesListAdapter
import com.tallevio.trainersstation.viewModel.CoursesScreenFragmentVM

import kotlinx.android.synthetic.main.activity_trainer_detail_screen.*

import retrofit2.HttpException

class TrainerDetailScreenActivity : AppCompatActivity() {

    private lateinit var model : CoursesScreenFragmentVM
    // 1 = VIP courses, 2 = normal courses
    private var coursesType = 2
    /**
     * Set once in initContent from the trainer's full name and sent unchanged with every fetch.
     */
    private var textToSearch = ""

    companion object{
        /**
         * Intent extra key; the caller must put the trainer as a Gson JSON string of LoginModel.
         */
        val TRAINER = "trainerObject"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trainer_detail_screen)


        // Scoped to this activity, so the same view model is returned after a configuration
        // change.
        model = ViewModelProviders.of(this)[CoursesScreenFragmentVM::class.java]


        initContent()

    }

    private fun initContent(){
        // The extra must be present: with no extra, getStringExtra gives null, Gson returns null,
        // and the next line throws.
        val trainerObject = Gson().fromJson(intent.getStringExtra(TRAINER),LoginModel::class.java)

        textToSearch = trainerObject.s_fullname!!

        // The top bar's left icon is reused as a back button by swapping in the back image.
        val backBtn = topBarView.findViewById<RelativeLayout>(R.id.iv_btn)
        val backImage = topBarView.findViewById<ImageView>(R.id.iv)
        backImage.setImageResource(R.drawable.ic_back)
        backBtn.setOnClickListener {
            finish()
        }

        titleTV.text= trainerObject.s_fullname!!
        menuBtn.visibility = View.INVISIBLE

        // Each price fills the same price format string with the trainer's double value.
        priceVipTV.text= String.format(resources.getString(R.string.price),trainerObject.d_vip_course_price)
        priceNormalTV.text= String.format(resources.getString(R.string.price),trainerObject.d_normal_course_price)

        initTypesTopBar()
        // The first fetch uses the default type 2; neither button is restyled here.
        getCoursesWithType()

    }

    private fun initTypesTopBar(){
        val normalBtn = typesBarView.findViewById<Button>(R.id.normalBtn)
        val vipBtn = typesBarView.findViewById<Button>(R.id.vipBtn)

        // Clicking the already selected button still triggers a new fetch.
        normalBtn.setOnClickListener {
            coursesType = 2
            normalBtn.setBackgroundColor(getColor(R.color.colorPrimary))
            normalBtn.setTextColor(Color.WHITE)

            vipBtn.setBackgroundColor(Color.WHITE)
            vipBtn.setTextColor(Color.BLACK)

            getCoursesWithType()
        }

        vipBtn.setOnClickListener {
            coursesType = 1
            vipBtn.setBackgroundColor(getColor(R.color.colorPrimary))
            vipBtn.setTextColor(Color.WHITE)

            normalBtn.setBackgroundColor(Color.WHITE)
            normalBtn.setTextColor(Color.BLACK)

            getCoursesWithType()
        }

    }


    private fun getCoursesWithType(){
        val progress = spin_kit
        // The spinner is shown before each request and stays up until onSuccess or onError hides
        // it.
        Shared.showProgress(progress)

        // The last two filters are passed as null. Each call replaces this activity's observer.
        model.getAllCourses(coursesType,textToSearch,null, null).also { it.removeObservers(this) }
            .observe(this, Observer<ResultContainer<ResultModel<List<CourseModel>>>> { result ->
                if (result!!.isError) {
                    onError(result.error!!)
                } else if (result.isSuccess) {
                    onSuccess(result.data!!)
                }
            })

    }



    private fun initAdapter(itemsList:List<CourseModel>){

        // Old child views are cleared, and a new adapter and layout manager replace the previous
        // ones on every successful fetch.
        coursesRV.removeAllViews()
        val adapter = CoursesListAdapter(this,itemsList)
        coursesRV.layoutManager = LinearLayoutManager(this)
        coursesRV.adapter = adapter

    }


    /**
     * A 500 response and any non-HTTP error show the accept string as a toast; other HTTP codes
     * are only logged. The list keeps whatever it showed before.
     */
    private fun onError(e: Throwable) {
        val progress = spin_kit
        Shared.hideProgress(progress)
        if (e is HttpException) {
            val responseBody = "" + e.response()!!.errorBody()?.string()
            if (e.response()!!.code() == 500) {
                Toast.makeText(
                    this,
                    getString(R.string.accept),
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
            Log.e("ERROR", responseBody)
        }else{
            Toast.makeText(
                this,
                getString(R.string.accept),
                Toast.LENGTH_SHORT
            )
                .show()
        }

    }

    /**
     * A null result object becomes an empty list, so courses of the previously selected type do
     * not stay on screen; a null data model only shows a toast and leaves the old list.
     */
    private fun onSuccess(data: ResultModel<List<CourseModel>>?) {
        val progress = spin_kit
        Shared.hideProgress(progress)

        if (data!=null) {

            Log.e("Courses List :", "Success")

            if (data.success.resultObject != null){
                initAdapter(data.success.resultObject)
            }else{
                initAdapter(ArrayList())
            }

        } else {

            Toast.makeText(
                this,
                getString(R.string.accept),
                Toast.LENGTH_SHORT
            )
                .show()
        }

    }

}
