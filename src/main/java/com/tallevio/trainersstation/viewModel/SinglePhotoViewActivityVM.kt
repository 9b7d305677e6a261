/*
 * Loads the image whose URL comes in the launching intent into the activity's photo view, and does
 * all of this once, when the view model is built.
 */
package com.tallevio.trainersstation.viewModel

import androidx.lifecycle.ViewModel

import com.bumptech.glide.Glide
import com.tallevio.camion.views.activities.SinglePhotoViewActivity
import com.tallevio.trainersstation.databinding.ActivitySinglePhotoViewBinding

class SinglePhotoViewActivityVM(
    var mActivity: SinglePhotoViewActivity,
    var mBinding: ActivitySinglePhotoViewBinding
) : ViewModel() {

    init {
        // The intent must carry an "imageUrl" string extra, or !! throws and construction fails.
        val imageUrl = mActivity.intent.getStringExtra("imageUrl")!!

        Glide.with(mActivity)
            .load(imageUrl)
            .into(mBinding.photoView)
    }
}
