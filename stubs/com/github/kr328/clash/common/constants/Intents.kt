/* Stand-in for the proxy engine's broadcast names. */
package com.github.kr328.clash.common.constants

object Intents {
    const val ACTION_CLASH_STARTED = "clash.CLASH_STARTED"
    const val ACTION_CLASH_STOPPED = "clash.CLASH_STOPPED"
    const val ACTION_PROFILE_LOADED = "clash.PROFILE_LOADED"
    const val ACTION_PROFILE_CHANGED = "clash.PROFILE_CHANGED"
    const val ACTION_SERVICE_RECREATED = "clash.SERVICE_RECREATED"
}

object Permissions {
    const val RECEIVE_SELF_BROADCASTS = "com.pelmelio.permission.RECEIVE_SELF_BROADCASTS"
}
