/*
 * App-wide helpers that reach resources and toasts through MyApp.context, so they need
 * MyApp.onCreate to have run first; the rest adjust layout params, open a link and format a
 * traffic quota.
 */
package com.pelmelio.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.view.updateLayoutParams

fun getAsColor(id: Int) = MyApp.context.getColor(id)

/**
 * Truncates to whole pixels: 10.dp at density 2.75 is 27.5, which becomes 27.
 */
val Int.dp get() = (this * MyApp.context.resources.displayMetrics.density).toInt()

fun View.setMargin(left: Int, top: Int, right: Int, bottom: Int) =
    updateLayoutParams<ViewGroup.MarginLayoutParams> { setMargins(left, top, right, bottom) }

fun View.setParams(height: Int) = updateLayoutParams { this.height = height }

fun Context.openBrowserUrl(url: String) = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

fun String.toastSuccess() = Toast.makeText(MyApp.context, this, Toast.LENGTH_SHORT).show()

fun String.toastWarning() = Toast.makeText(MyApp.context, this, Toast.LENGTH_LONG).show()

/**
 * Null or non-positive byte counts mean unlimited; otherwise bytes are divided by 1024³, so
 * 10737418240 becomes "10.00GB".
 */
fun Long?.matchTrafficUnlimited() = if (this == null || this <= 0) "无限" else "%.2fGB".format(this / 1073741824.0)
