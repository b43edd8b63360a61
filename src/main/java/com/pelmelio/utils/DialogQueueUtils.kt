/*
 * Shows queued dialogs one at a time: each dismissal shows the next, and show on an empty queue
 * does nothing.
 */
package com.pelmelio.utils

import android.app.Dialog

class DialogQueueUtils {
    private val queue = ArrayDeque<Dialog>()

    fun add(dialog: Dialog) = queue.add(dialog)

    fun show() {
        val dialog = queue.removeFirstOrNull() ?: return
        // This replaces any dismiss listener the dialog already had.
        dialog.setOnDismissListener { show() }
        dialog.show()
    }
}
