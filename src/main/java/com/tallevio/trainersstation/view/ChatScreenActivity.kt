/*
 * Chat screen whose logic lives in ChatActivityVM, built from the activity and its data binding
 * when the screen is created. Image picker results arriving in onActivityResult are handed to that
 * view model, and every other result goes only to the superclass.
 */
package com.tallevio.trainersstation.view

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.esafirm.imagepicker.features.ImagePicker
import com.tallevio.trainersstation.R
import com.tallevio.trainersstation.databinding.ActivityChatScreenBinding
import com.tallevio.trainersstation.viewModel.ChatActivityVM

class ChatScreenActivity : AppCompatActivity() {

    companion object {
        const val ORDER = "order"
    }

    /**
     * Set during onCreate, before any activity result can be delivered.
     */
    lateinit var chatActivityVM: ChatActivityVM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_screen)
        initDataBinding()

    }

    private fun initDataBinding() {
        val dataBinding = DataBindingUtil.setContentView<ActivityChatScreenBinding>(
            this, R.layout
                .activity_chat_screen
        )
        // The view model receives the activity and binding directly.
        chatActivityVM = ChatActivityVM(this, dataBinding)


    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // shouldHandle decides whether this result belongs to the image picker, so other request
        // codes skip the view model.
        if (ImagePicker.shouldHandle(
                requestCode,
                resultCode,
                data
            )
        ) {
            chatActivityVM.manageActivityResult(data)

        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
