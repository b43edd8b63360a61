/*
 * Entry screen: it first fetches the control data and stores it on ConfigHelper, and only then
 * puts HomeFragment in the content area, so the home screen can read controlData from the start.
 */
package com.pelmelio.ui.home

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.pelmelio.helper.ConfigHelper
import com.pelmelio.mvp.response.ControlBean
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MainScope().launch {
            // Any failure, whether network or parse, leaves controlData null, and the home screen
            // still opens.
            ConfigHelper.instance.controlData = runCatching {
                Gson().fromJson(ConfigHelper.instance.call("control"), ControlBean::class.java)
            }.getOrNull()
            supportFragmentManager.beginTransaction().replace(android.R.id.content, HomeFragment()).commit()
        }
    }
}
