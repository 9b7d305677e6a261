/*
 * An open activity whose onCreate only delegates to AppCompatActivity.
 */
package com.tallevio.trainersstation.util

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

}
