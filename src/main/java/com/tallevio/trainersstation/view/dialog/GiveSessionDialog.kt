/*
 * Builds a titleless, transparent window around the give-session layout, and the constructor does
 * all the setup. AddLessonDialog shares this layout and differs only in dismissing itself after
 * its callback.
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
 * Yes calls the callback and No dismisses the dialog; Yes leaves closing to the caller.
 */
class GiveSessionDialog(context: Context, callback: () -> Unit): Dialog(context) {

    lateinit var view: View

    init {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        this.setCanceledOnTouchOutside(true)
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        view = layoutInflater.inflate(R.layout.dialog_give_session, null)
        setContentView(view, params)
        // This overrides the touch-outside setting above: with cancelable false, neither back
        // press nor outside taps close the dialog, so the buttons are the only way out.
        setCancelable(false)

        val yesBtn = view.findViewById<Button>(R.id.yesBtn)
        val noBtn = view.findViewById<Button>(R.id.noBtn)

        // Each tap runs the callback again while the dialog stays open.
        yesBtn.setOnClickListener { callback() }
        noBtn.setOnClickListener { this.dismiss() }

        this.setOnDismissListener {
            this.dismiss()
        }
    }

}
