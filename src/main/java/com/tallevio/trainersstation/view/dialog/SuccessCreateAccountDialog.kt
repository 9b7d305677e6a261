/*
 * Shows a single-button notice from the account-created layout in a titleless, transparent window.
 * Its only button runs the callback without closing the dialog. Since the dialog is made
 * non-cancelable, the callback is the user's only way forward.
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
import com.tallevio.trainersstation.R

class SuccessCreateAccountDialog(context: Context, callback: () -> Unit): Dialog(context) {

    lateinit var view: View

    init {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        this.setCanceledOnTouchOutside(true)
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        view = layoutInflater.inflate(R.layout.dialog_success_create_account, null)
        setContentView(view, params)
        // This overrides setCanceledOnTouchOutside(true), so neither outside taps nor back press
        // close the dialog.
        setCancelable(false)

        view.findViewById<Button>(R.id.yesBtn).setOnClickListener {
            callback()
        }

        this.setOnDismissListener {
            this.dismiss()
        }
    }

}
