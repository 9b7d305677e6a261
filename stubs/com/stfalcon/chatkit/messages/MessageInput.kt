// Stands for ChatKit's MessageInput: a text field with a send button.
package com.stfalcon.chatkit.messages

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout

/**
 * This stub ignores XML style attributes, which ChatKit's MessageInput reads.
 */
class MessageInput @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    val inputEditText = EditText(context)
    val button = ImageButton(context)
    private var inputListener: InputListener? = null

    init {
        gravity = Gravity.CENTER_VERTICAL
        button.setImageResource(android.R.drawable.ic_menu_send)
        addView(inputEditText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(button)
        button.setOnClickListener {
            val text = inputEditText.text
            if (text.isNotBlank() && inputListener?.onSubmit(text) == true) inputEditText.setText("")
        }
    }

    fun setInputListener(listener: InputListener?) {
        inputListener = listener
    }

    interface InputListener {
        /** Returns true when the text was taken, which clears the field. */
        fun onSubmit(input: CharSequence?): Boolean
    }
}
