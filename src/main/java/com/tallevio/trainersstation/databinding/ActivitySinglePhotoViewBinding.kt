// Stands for the code the data-binding compiler generates for layout/activity_single_photo_view (written by hand).
package com.tallevio.trainersstation.databinding

import android.view.View
import android.widget.ImageView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.tallevio.trainersstation.R

/**
 * Binds the single-photo layout: the image view is found by id when the binding is built, and a
 * missing id fails construction through the non-null type.
 */
class ActivitySinglePhotoViewBinding(component: DataBindingComponent?, root: View) : ViewDataBinding(component as Any?, root, 0) {
    @JvmField val photoView: ImageView = root.findViewById(R.id.photoView)

    /**
     * With no variables, the binding work is empty and every variable is refused.
     */
    override fun executeBindings() {}
    override fun invalidateAll() {}
    override fun hasPendingBindings() = false
    override fun setVariable(variableId: Int, value: Any?) = false
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
}
