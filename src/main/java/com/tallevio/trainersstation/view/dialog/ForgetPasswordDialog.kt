/*
 * Collects an email address and hands the typed text to the callback. Unlike the four dialogs here
 * that call setCancelable(false), it stays cancelable, so back press and outside taps close it.
 * Yes keeps the dialog open, leaving the caller to dismiss it.
 */
package com.tallevio.trainersstation.view.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.RelativeLayout
import com.google.android.material.textfield.TextInputLayout
import com.tallevio.trainersstation.R

class ForgetPasswordDialog(context: Context, callback: (String) -> Unit): Dialog(context) {

    lateinit var view: View

    init {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        this.setCanceledOnTouchOutside(true)
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        // Inflating with a null parent ignores the layout root's own size attributes, so the
        // wrap-content params are passed to setContentView instead.
        view = layoutInflater.inflate(R.layout.forget_password_dialog, null)
        setContentView(view, params)

        val emailTextInputLayout = view.findViewById<TextInputLayout>(R.id.emailTextInputLayout)
        val noBtn = view.findViewById<Button>(R.id.noBtn)
        val yesBtn = view.findViewById<Button>(R.id.yesBtn)

        noBtn.setOnClickListener { this.dismiss() }
        yesBtn.setOnClickListener {
            // This assumes the TextInputLayout wraps an EditText; without one, the !! throws.
            val text = emailTextInputLayout.editText!!
            // Only emptiness is checked, so input of just spaces, such as "  ", reaches the
            // callback unchanged.
            if(text.text.toString().isNotEmpty()) {
                callback(text.text.toString())
            } else {
                // The error goes on the EditText itself and shows the important_information string
                // resource.
                text.error = context.getString(R.string.important_information)
            }
        }

        this.setOnDismissListener {
            this.dismiss()
        }
    }

}
