/*
 * Wraps a dialog with no title and a transparent background that holds only an inflated progress
 * bar, for use as a loading indicator. The constructor sets the window flags and content once.
 * show and dismiss check isShowing first, so repeated calls have no further effect. The context
 * must be an Activity, because the layout is inflated through its layout inflater.
 */
package com.tallevio.trainersstation.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.Window
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.tallevio.trainersstation.R

class MyProgressBar
(context: Context) {

    private val mProgressDialog: Dialog
    private var progressBar: ProgressBar? = null

    init {
        mProgressDialog = Dialog(context)
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mProgressDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The test is strictly greater than O, so O and lower get the blur flag and only later
        // versions dim.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            mProgressDialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        } else {
            mProgressDialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND)
        }
        mProgressDialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        // The cast throws ClassCastException for any context that is not an Activity.
        val view = (context as Activity).layoutInflater.inflate(R.layout.dialog_custom_progress, null)
        // The root of the dialog_custom_progress layout must itself be a ProgressBar for this cast
        // to succeed.
        progressBar = view as ProgressBar
        mProgressDialog.setContentView(view, params)
        // By default a tap outside does not close the dialog; setCanceledOnTouchOutside below can
        // change that.
        mProgressDialog.setCanceledOnTouchOutside(false)
    }


    val isShowing: Boolean
        get() = mProgressDialog.isShowing


    fun show() {
        if (!mProgressDialog.isShowing) {
            mProgressDialog.show()
        }
    }


    fun dismiss() {
        if (mProgressDialog.isShowing) {
            mProgressDialog.dismiss()
        }
    }

    fun setCancelable(cancelable: Boolean) {
        mProgressDialog.setCancelable(cancelable)
    }

    fun setCanceledOnTouchOutside(flag: Boolean) {
        mProgressDialog.setCanceledOnTouchOutside(flag)
    }

    fun setColor(colour: Int) {
        // progressBar is the dialog's own view, set when it is inflated.
        progressBar!!.indeterminateDrawable.setColorFilter(colour, PorterDuff.Mode.MULTIPLY)
    }
}
