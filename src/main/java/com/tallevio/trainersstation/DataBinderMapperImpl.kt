// Stands for the app's data-binding mapper that the data-binding compiler generates (written by hand).
package com.tallevio.trainersstation

import android.view.View
import androidx.databinding.DataBinderMapper
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.tallevio.trainersstation.databinding.ActivityChatScreenBinding
import com.tallevio.trainersstation.databinding.ActivitySinglePhotoViewBinding

class DataBinderMapperImpl : DataBinderMapper() {
    /**
     * Maps each layout id to its hand-written binding built on the inflated root view; any other
     * layout yields null, so no binding is made for it.
     */
    override fun getDataBinder(component: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? = when (layoutId) {
        R.layout.activity_chat_screen -> ActivityChatScreenBinding(component, view)
        R.layout.activity_single_photo_view -> ActivitySinglePhotoViewBinding(component, view)
        else -> null
    }

    /**
     * Only a single-root layout is bound, through the single-view overload; any other number of
     * roots yields null.
     */
    override fun getDataBinder(component: DataBindingComponent?, views: Array<out View>, layoutId: Int) =
        if (views.size == 1) getDataBinder(component, views[0], layoutId) else null

    /**
     * Tag lookup always answers 0, and BR ids have no names.
     */
    override fun getLayoutId(tag: String?) = 0
    override fun convertBrIdToString(localId: Int): String? = null
}
