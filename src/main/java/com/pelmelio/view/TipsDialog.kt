/*
 * Wraps an alert dialog builder: show runs the given block to set the title, message and buttons,
 * then shows the dialog. A 取消 negative button is present unless hideNegative removes it.
 */
package com.pelmelio.view

import android.content.Context
import androidx.appcompat.app.AlertDialog

class TipsDialog(context: Context) {
    private val builder = AlertDialog.Builder(context).setNegativeButton("取消", null)

    fun title(text: String) = builder.setTitle(text)

    fun content(text: String) = builder.setMessage(text)

    fun positive(text: String, action: () -> Unit) = builder.setPositiveButton(text) { _, _ -> action() }

    fun hideNegative() = builder.setNegativeButton(null, null)

    fun show(block: TipsDialog.() -> Unit) {
        block()
        builder.show()
    }
}
