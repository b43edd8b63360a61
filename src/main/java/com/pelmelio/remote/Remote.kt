/*
 * Tracks whether the proxy is running: the receiver that MyApp registers sets a flag from the
 * engine's broadcasts, and getClashRunning reads it.
 */
package com.pelmelio.remote

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.github.kr328.clash.common.constants.Intents

object Remote {
    val broadcasts = Broadcasts()
}

class Broadcasts : BroadcastReceiver() {
    private var clashRunning = false

    fun getClashRunning() = clashRunning

    override fun onReceive(context: Context?, intent: Intent?) {
        // Any other action, including stopped, clears the flag.
        clashRunning = intent?.action == Intents.ACTION_CLASH_STARTED
    }
}
