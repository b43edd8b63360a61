/* Stand-in for the support chat SDK: it keeps the configured website id and opens no chat. */
package im.crisp.client

import android.content.Context

object Crisp {
    var websiteId: String? = null

    fun configure(context: Context, websiteId: String) {
        this.websiteId = websiteId
    }
}
