/*
 * Application class that stores itself as the context the app shares and registers
 * Remote.broadcasts for the engine's start and stop broadcasts.
 */
package com.pelmelio.app

import android.app.Application
import android.content.Context
import android.content.IntentFilter
import com.github.kr328.clash.common.constants.Intents
import com.github.kr328.clash.common.constants.Permissions
import com.pelmelio.remote.Remote

class MyApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // Set first, since MyApp.context is lateinit and reading it earlier throws.
        context = this
        registerReceiver(
            Remote.broadcasts,
            IntentFilter(Intents.ACTION_CLASH_STARTED).apply { addAction(Intents.ACTION_CLASH_STOPPED) },
            Permissions.RECEIVE_SELF_BROADCASTS,
            null
        )
    }

    companion object {
        lateinit var context: Context
    }
}
