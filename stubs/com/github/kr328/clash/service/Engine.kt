/* Stand-in for the proxy engine: keeps the profile (a group's name, then a node a line), the selected node
 * and the mode, and runs as a service that broadcasts its start and stop. It forwards no traffic. */
package com.github.kr328.clash.service

import android.app.Service
import android.content.Context
import android.content.Intent
import com.github.kr328.clash.common.constants.Intents
import com.github.kr328.clash.common.constants.Permissions
import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.core.model.TunnelState

object Engine {
    private fun store(context: Context) = context.getSharedPreferences("engine", Context.MODE_PRIVATE)

    fun profile(context: Context) = store(context).getString("profile", null)

    fun load(context: Context, profile: String) {
        val action = if (profile(context) == null) Intents.ACTION_PROFILE_LOADED else Intents.ACTION_PROFILE_CHANGED
        store(context).edit().putString("profile", profile).remove("now").commit()
        context.sendBroadcast(Intent(action), Permissions.RECEIVE_SELF_BROADCASTS)
    }

    fun group(context: Context) = profile(context)?.lines()?.let {
        ProxyGroup(it[0], it.drop(1), store(context).getString("now", it[1])!!)
    }

    fun select(context: Context, node: String) = store(context).edit().putString("now", node).commit()

    fun mode(context: Context) = TunnelState.Mode.valueOf(store(context).getString("mode", "Rule")!!)

    fun setMode(context: Context, mode: TunnelState.Mode) = store(context).edit().putString("mode", mode.name).commit()
}

class ClashService : Service() {
    override fun onBind(intent: Intent?) = null

    override fun onCreate() {
        super.onCreate()
        sendBroadcast(Intent(Intents.ACTION_CLASH_STARTED), Permissions.RECEIVE_SELF_BROADCASTS)
    }

    override fun onDestroy() {
        sendBroadcast(Intent(Intents.ACTION_CLASH_STOPPED), Permissions.RECEIVE_SELF_BROADCASTS)
        super.onDestroy()
    }
}
