/*
 * Gson model of the server's control reply: support chat id, home nav links, notices and check-in
 * button settings. Every field is nullable, since Gson leaves absent fields null.
 */
package com.pelmelio.mvp.response

class ControlBean(
    val crispId: String?,
    val homeNav: HomeNavBean?,
    val noticeList: List<NoticeBean>?,
    val checkinBtnText: String?,
    val checkinPlanId: Int?,
    val checkinPlanExpire: Int?
) {
    class HomeNavBean(val show: Boolean?, val title: String?, val list: List<NavBean>?) {
        class NavBean(val name: String?, val link: String?, val needConnected: Boolean?)
    }

    class NoticeBean(val show: Boolean?, val title: String?, val content: String?)
}
