/*
 * Feeds a list of strings to a spinner, one text row per string. getView inflates
 * simple_spinner_item only when no recycled view is offered, stores an ItemRowHolder in the view's
 * tag, and on later calls takes the holder back from the tag so the label is looked up once per
 * row.
 */
package com.tallevio.trainersstation.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.tallevio.trainersstation.R

class CustomSpinnerAdapter(context: Context, val listItemsTxt: List<String>) : BaseAdapter() {
    private val mInflater: LayoutInflater
    val context: Context

    init {
        mInflater = LayoutInflater.from(context)
        this.context = context
    }

    override fun getCount(): Int {
        return listItemsTxt.size
    }

    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    /**
     * A recycled convertView must carry an ItemRowHolder as its tag, which holds because every
     * view returned here was tagged when it was inflated.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var convertView = convertView
        val holder: ItemRowHolder
        val rowItem = listItemsTxt[position]

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.simple_spinner_item, parent, false)
            holder = ItemRowHolder(convertView)
            convertView!!.tag = holder
        } else {
            holder = convertView.tag as ItemRowHolder
        }
        holder.label.setText(rowItem)

        return convertView
    }


    private class ItemRowHolder(row: View?) {
        val label: TextView

        init {
            // The row layout must contain a TextView with id coreTV.
            label = row!!.findViewById(R.id.coreTV)
        }
    }
}
