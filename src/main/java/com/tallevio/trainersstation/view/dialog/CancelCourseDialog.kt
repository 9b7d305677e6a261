/*
 * Asks the user to confirm a cancellation in a titleless, transparent dialog built from the
 * cancel-session layout. Yes only runs the callback and leaves the dialog open, so the caller must
 * dismiss it. No closes it without calling back.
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

class CancelCourseDialog(context: Context, callback: () -> Unit): Dialog(context) {

    lateinit var view: View

    init {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background lets the layout's own drawn shape show instead of the
        // default dialog frame.
        this.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        this.setCanceledOnTouchOutside(true)
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        view = layoutInflater.inflate(R.layout.dialog_cancel_session, null)
        setContentView(view, params)
        setCancelable(false)

        val yesBtn = view.findViewById<Button>(R.id.yesBtn)
        val noBtn = view.findViewById<Button>(R.id.noBtn)

        // Each tap on Yes runs the callback again until the caller dismisses the dialog.
        yesBtn.setOnClickListener { callback() }
        noBtn.setOnClickListener { this.dismiss() }

        this.setOnDismissListener {
            this.dismiss()
        }
    }

}
