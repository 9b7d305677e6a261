/*
 * Sets up the single-photo screen by inflating its layout with data binding and passing the
 * binding and this activity to a view model that drives the screen from then on.
 */
package com.tallevio.camion.views.activities

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil

import com.tallevio.trainersstation.R
import com.tallevio.trainersstation.databinding.ActivitySinglePhotoViewBinding
import com.tallevio.trainersstation.viewModel.SinglePhotoViewActivityVM

class SinglePhotoViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initDataBinding()
    }

    private fun initDataBinding() {
        // DataBindingUtil.setContentView inflates the layout and makes it the content view in one
        // step.
        val activityBinding: ActivitySinglePhotoViewBinding =
            DataBindingUtil.setContentView(this, R.layout.activity_single_photo_view)
        // The view model is not kept in a field here.
        SinglePhotoViewActivityVM(this, activityBinding)
    }
}
