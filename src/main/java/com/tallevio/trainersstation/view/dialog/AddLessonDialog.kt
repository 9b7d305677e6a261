/*
 * Shows a two-button confirmation inside a titleless, transparent dialog window. All setup happens
 * in the constructor, so callers only create the instance and show it. Each Yes tap runs the
 * callback before the dialog closes.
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

/**
 * Yes/no confirmation dialog. Yes runs the callback and closes the dialog; No just closes it.
 */
class AddLessonDialog(context: Context, callback: () -> Unit): Dialog(context) {

    lateinit var view: View

    init {
        // Must run before setContentView, because window features cannot be requested once content
        // has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        this.setCanceledOnTouchOutside(true)
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        // This is the same layout GiveSessionDialog inflates, so edits to it affect both dialogs.
        view = layoutInflater.inflate(R.layout.dialog_give_session, null)
        setContentView(view, params)
        // This comes after setCanceledOnTouchOutside(true) and overrides it, so neither back press
        // nor outside taps close the dialog.
        setCancelable(false)

        val yesBtn = view.findViewById<Button>(R.id.yesBtn)
        val noBtn = view.findViewById<Button>(R.id.noBtn)

        yesBtn.setOnClickListener { callback(); this.dismiss() }
        noBtn.setOnClickListener { this.dismiss() }

        this.setOnDismissListener {
            this.dismiss()
        }
    }

}
