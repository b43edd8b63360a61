/*
 * Shared client for the account server, built lazily on first use, which needs MyApp.context set:
 * call sends base_url plus a path on the IO dispatcher and returns the body text, while
 * controlData keeps the parsed control reply for screens.
 */
package com.pelmelio.helper

import com.google.gson.Gson
import com.pelmelio.R
import com.pelmelio.app.MyApp
import com.pelmelio.mvp.response.ControlBean
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class ConfigHelper {
    val baseUrl: String = MyApp.context.getString(R.string.base_url)
    var controlData: ControlBean? = null
    private val client = OkHttpClient()

    suspend fun call(path: String, body: Any? = null) = withContext(Dispatchers.IO) {
        val request = Request.Builder().url(baseUrl + path)
        // A non-null body makes the request a POST of the body's Gson JSON; otherwise it stays a
        // GET.
        body?.let { request.post(Gson().toJson(it).toRequestBody()) }
        client.newCall(request.build()).execute().use {
            // On a non-2xx status, the body text becomes the message of the IOException, which
            // callers toast.
            it.body!!.string().apply { if (!it.isSuccessful) throw IOException(this) }
        }
    }

    companion object {
        val instance by lazy { ConfigHelper() }
    }
}
