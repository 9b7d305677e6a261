package com.tallevio.trainersstation.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View

/**
 * A spinning arc drawn in the bar colour.
 */
class ProgressWheel(context: Context) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 8f }
    private var angle = 0f

    fun setBarColor(color: Int) {
        paint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawArc(8f, 8f, width - 8f, height - 8f, angle, 270f, false, paint)
        angle = (angle + 10) % 360
        postInvalidateOnAnimation()
    }
}
