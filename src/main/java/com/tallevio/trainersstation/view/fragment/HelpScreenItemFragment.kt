/*
 * Shows one help page: a text passed in when the fragment is created, and an image that opens
 * CoursesMainScreenActivity when tapped. newInstance puts picture and core into the arguments
 * bundle, onCreate reads them back, and onCreateView puts core into the TextView.
 */
package com.tallevio.trainersstation.view.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.tallevio.trainersstation.R
import com.tallevio.trainersstation.view.CoursesMainScreenActivity

class HelpScreenItemFragment : Fragment() {
    private var picture = ""
    private var core = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments!! throws if the fragment was created without newInstance. Missing keys fall
        // back to empty strings.
        picture = arguments!!.getString("picture", "")
        core = arguments!!.getString("core", "")
    }

    companion object {
        fun newInstance(picture: String, core: String): HelpScreenItemFragment {
            val fragment = HelpScreenItemFragment()
            val bundle = Bundle()
            bundle.putString("picture", picture)
            bundle.putString("core", core)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView: View = inflater.inflate(R.layout.help_fragment, container, false)
        val coreTV: TextView = rootView.findViewById(R.id.coreTV)
        val passIV: ImageView = rootView.findViewById(R.id.passIV)
        coreTV.text = core
        passIV.setOnClickListener {
            // Starts the activity on top of the current one without finishing it.
            val intent = Intent(context , CoursesMainScreenActivity::class.java)
            startActivity(intent)

        }
        return rootView
    }
}
