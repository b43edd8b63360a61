/*
 * Presenter for the home screen: it calls the account server through ConfigHelper in a main-thread
 * coroutine, reads or writes the engine's stored profile, group and mode, and passes each result
 * to the view. Failed requests never reach the view; their message is toasted instead.
 */
package com.pelmelio.mvp.presenter

import android.content.Intent
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.service.ClashService
import com.github.kr328.clash.service.Engine
import com.google.gson.Gson
import com.pelmelio.app.MyApp
import com.pelmelio.app.toastWarning
import com.pelmelio.helper.ConfigHelper
import com.pelmelio.mvp.contract.HomeContract
import com.pelmelio.mvp.request.QuickLoginRequest
import com.pelmelio.mvp.response.InfoBean
import com.pelmelio.mvp.response.PlanBean
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class HomePresenter(private val view: HomeContract.View) {
    private val context get() = MyApp.context

    /**
     * Launches on the main dispatcher so onSuccess may touch views; the call itself switches to IO
     * inside ConfigHelper.
     */
    private fun request(path: String, body: Any? = null, onSuccess: (String) -> Unit) {
        MainScope().launch {
            runCatching { ConfigHelper.instance.call(path, body) }
                .onSuccess(onSuccess)
                .onFailure { it.message?.toastWarning() }
        }
    }

    fun availability() = view.availability(Engine.profile(context) != null)

    fun getSub(force: Boolean) {
        if (force) {
            request("user/sub") { Engine.load(context, it) }
        }
    }

    /**
     * Reloads only when the fetched text differs from the stored profile, so an unchanged
     * subscription leaves the engine untouched.
     */
    fun checkSub() = request("user/sub") {
        if (it != Engine.profile(context)) {
            Engine.load(context, it)
        }
    }

    fun clashInfo() {
        // Does nothing when the engine gives no group.
        Engine.group(context)?.let { view.onClashInfo(it, it.now) }
    }

    fun clashMode() = view.onClashMode(Engine.mode(context))

    fun changeMode(mode: TunnelState.Mode) {
        Engine.setMode(context, mode)
        view.onChangeMode()
    }

    /**
     * Only asks the system to start the service; whether the proxy is running is learned later
     * from its broadcast through Remote.
     */
    fun startClash() = context.startService(Intent(context, ClashService::class.java))

    fun info() = request("user/info") { view.onInfo(Gson().fromJson(it, InfoBean::class.java)) }

    /**
     * Passing Unit as the body makes this call a POST, because ConfigHelper posts whenever the
     * body is not null.
     */
    fun checkinGetTimes() = request("user/checkin", Unit) {
        view.onCheckinGetTimes(Gson().fromJson(it, PlanBean::class.java))
    }

    fun quickLoginUrl(request: QuickLoginRequest) = request("user/quickLoginUrl", request) { view.onQuickLoginUrl(it) }
}
