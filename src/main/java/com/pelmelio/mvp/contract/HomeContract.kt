/*
 * Callbacks HomePresenter uses to hand results back to the home screen: whether a profile is
 * stored, parsed account and check-in replies, the engine's group with its selected node, the
 * tunnel mode and a one-time login URL.
 */
package com.pelmelio.mvp.contract

import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.core.model.TunnelState
import com.pelmelio.mvp.response.InfoBean
import com.pelmelio.mvp.response.PlanBean

interface HomeContract {
    interface View {
        fun availability(available: Boolean)
        fun onInfo(bean: InfoBean)
        fun onCheckinGetTimes(bean: PlanBean)
        fun onChangeMode()
        fun onClashInfo(group: ProxyGroup, now: String)
        fun onClashMode(mode: TunnelState.Mode)
        fun onQuickLoginUrl(url: String)
    }
}
