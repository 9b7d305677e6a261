// Stands for the holding-button library's HoldingButtonLayout: its child tagged "holding" is the button to press and hold.
package com.dewarder.holdinglibrary

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

/**
 * Pressing the holding view expands it; dragging it back (towards the start) by [cancelOffset] of this
 * layout's width or more means cancel; releasing collapses it, submitting unless cancelled.
 */
class HoldingButtonLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var cancelOffset = 0.3f
    private val listeners = ArrayList<HoldingButtonLayoutListener>()
    private var downX = 0f
    private var offset = 0f
    private var holding = false

    fun addListener(listener: HoldingButtonLayoutListener) {
        listeners.add(listener)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewWithTag<View>("holding")?.setOnTouchListener { view, event -> onHold(view, event) }
    }

    private fun onHold(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX
                offset = 0f
                holding = true
                listeners.forEach { it.onBeforeExpand() }
                view.animate().scaleX(1.5f).scaleY(1.5f).start()
                listeners.forEach { it.onExpand() }
            }
            MotionEvent.ACTION_MOVE -> if (holding) {
                offset = ((downX - event.rawX) / width.coerceAtLeast(1)).coerceIn(0f, 1f)
                view.translationX = -offset * width
                listeners.forEach { it.onOffsetChanged(offset, offset >= cancelOffset) }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (holding) {
                holding = false
                val cancel = event.actionMasked == MotionEvent.ACTION_CANCEL || offset >= cancelOffset
                view.animate().scaleX(1f).scaleY(1f).translationX(0f).start()
                listeners.forEach { it.onBeforeCollapse() }
                listeners.forEach { it.onCollapse(cancel) }
            }
        }
        return true
    }
}
