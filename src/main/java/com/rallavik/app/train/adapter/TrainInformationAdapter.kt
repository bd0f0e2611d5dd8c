/*
 * Supplies strings to a rolling text view, reporting the count from the list size and building one
 * text row per position.
 */
package com.rallavik.app.train.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.rallavik.app.common.widget.viewflipper.RollingTextAdapter
import com.rallavik.app.train.R

class TrainInformationAdapter(val data: ArrayList<String>) :
    RollingTextAdapter() {
    override fun getCount(): Int {
        return data.size
    }

    override fun getView(context: Context, contentView: View, position: Int): View {
        // Inflates a new row on every call and does not reuse the passed contentView.
        val itemView: View = View.inflate(context, R.layout.item_train_flipper, null)
        val view = itemView.findViewById<TextView>(R.id.tv_1)
        view.text = data[position]
        return itemView
    }

}
