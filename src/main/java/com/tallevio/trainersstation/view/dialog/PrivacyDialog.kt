/*
 * Shows the privacy layout with two buttons in a titleless, transparent window. Yes reports true
 * through the callback and keeps the dialog open for the caller to close. No dismisses without
 * calling back, so the callback never receives false. Because the dialog stays cancelable, back
 * press and outside taps also close it silently.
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

class PrivacyDialog(context: Context, callback: (Boolean) -> Unit): Dialog(context) {

    lateinit var view: View

    init {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        this.setCanceledOnTouchOutside(true)
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        view = layoutInflater.inflate(R.layout.dialog_privacy_layout, null)
        setContentView(view, params)

        val noBtn = view.findViewById<Button>(R.id.noBtn)
        val yesBtn = view.findViewById<Button>(R.id.yesBtn)

        noBtn.setOnClickListener { this.dismiss() }
        yesBtn.setOnClickListener {
            callback(true)
        }

        this.setOnDismissListener {
            this.dismiss()
        }
    }

}
