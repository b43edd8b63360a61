/* Stand-in for the wheel picker library: a dialog listing the options, the default one checked; a tap picks. */
package com.github.gzuliyujiang.wheelpicker

import android.app.Activity
import android.app.AlertDialog

class OptionPicker(activity: Activity) {
    private val builder = AlertDialog.Builder(activity)
    private var data: List<Any> = emptyList()
    private var position = 0
    private var listener: (Int, Any) -> Unit = { _, _ -> }

    fun setTitle(title: CharSequence) = builder.setTitle(title)

    fun setData(data: List<Any>) {
        this.data = data
    }

    fun setDefaultPosition(position: Int) {
        this.position = position
    }

    fun setOnOptionPickedListener(listener: (Int, Any) -> Unit) {
        this.listener = listener
    }

    fun show() = builder.setSingleChoiceItems(data.map(Any::toString).toTypedArray(), position) { dialog, which ->
        dialog.dismiss()
        listener(which, data[which])
    }.show()
}
