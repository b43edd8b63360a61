/*
 * Alert dialog showing one notice's title and content, with a single button that only dismisses
 * it.
 */
package com.pelmelio.ui.home

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.pelmelio.mvp.response.ControlBean

class HomeNoticeDialog(context: Context, bean: ControlBean.NoticeBean) : AlertDialog(context) {
    init {
        setTitle(bean.title)
        setMessage(bean.content)
        setButton(BUTTON_POSITIVE, "知道了") { _, _ -> }
    }
}
