/*
 * Stops the engine service, and builds a node's icon URL under base_url with the name
 * percent-encoded, so "a b" becomes icon/a%20b.
 */
package com.pelmelio.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.github.kr328.clash.service.ClashService
import com.pelmelio.helper.ConfigHelper

fun stopClashService(context: Context) = context.stopService(Intent(context, ClashService::class.java))

fun String.icon() = ConfigHelper.instance.baseUrl + "icon/" + Uri.encode(this)
