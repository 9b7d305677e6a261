// Stands for the code the data-binding compiler generates for layout/activity_chat_screen (written by hand).
package com.tallevio.trainersstation.databinding

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.dewarder.holdinglibrary.HoldingButtonLayout
import com.stfalcon.chatkit.messages.MessageInput
import com.stfalcon.chatkit.messages.MessagesList
import com.tallevio.trainersstation.R

// The component goes to the (Object, View, int) constructor: kotlinc cannot see the source-only DataBindingComponent through the library.
class ActivityChatScreenBinding(component: DataBindingComponent?, root: View) : ViewDataBinding(component as Any?, root, 0) {
    /**
     * Each view is looked up once by id when the binding is built, so the layout must hold all
     * nine ids; findViewById returns null for a missing one, and assigning that null to the
     * non-null Kotlin type throws during construction.
     */
    @JvmField val topBar: View = root.findViewById(R.id.topBar)
    @JvmField val hProgressBar: ProgressBar = root.findViewById(R.id.hProgressBar)
    @JvmField val messages: MessagesList = root.findViewById(R.id.messages)
    @JvmField val inputHolder: HoldingButtonLayout = root.findViewById(R.id.inputHolder)
    @JvmField val inputCl: View = root.findViewById(R.id.inputCl)
    @JvmField val pickImage: ImageView = root.findViewById(R.id.pickImage)
    @JvmField val input: MessageInput = root.findViewById(R.id.input)
    @JvmField val slideToCancel: TextView = root.findViewById(R.id.slideToCancel)
    @JvmField val time: TextView = root.findViewById(R.id.time)

    /**
     * The layout has no variables or observed fields, so there is nothing to execute, every
     * setVariable call is refused with false, and field changes never request a rebind.
     */
    override fun executeBindings() {}
    override fun invalidateAll() {}
    /**
     * Reporting no pending bindings means executePendingBindings finds no work.
     */
    override fun hasPendingBindings() = false
    override fun setVariable(variableId: Int, value: Any?) = false
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
}
