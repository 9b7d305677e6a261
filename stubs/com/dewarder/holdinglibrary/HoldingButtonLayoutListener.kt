// Stands for the holding-button library's HoldingButtonLayoutListener: the stages of a press-hold-release gesture.
package com.dewarder.holdinglibrary

interface HoldingButtonLayoutListener {
    fun onBeforeExpand()
    fun onExpand()
    fun onBeforeCollapse()
    fun onCollapse(isCancel: Boolean)
    /** offset: how far the finger moved back from where it pressed, as a share of the layout's width (0..1). */
    fun onOffsetChanged(offset: Float, isCancel: Boolean)
}
