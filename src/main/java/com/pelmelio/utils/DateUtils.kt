/*
 * Current wall-clock time in milliseconds since the epoch.
 */
package com.pelmelio.utils

object DateUtils {
    fun currentTimeMillis() = System.currentTimeMillis()
}
