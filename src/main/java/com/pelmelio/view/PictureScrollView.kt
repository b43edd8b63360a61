/*
 * Image view whose content slides sideways in a loop once started; stopScroll cancels the
 * repeating runnable and resets the offset to zero.
 */
package com.pelmelio.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class PictureScrollView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    private val scroller = object : Runnable {
        override fun run() {
            // Each step adds 2 px. At width 300 the offset runs 0, 2, … 300, then jumps to -300
            // and climbs again, so the picture re-enters from the other side.
            scrollX = if (scrollX >= width) -width else scrollX + 2
            postDelayed(this, 16)
        }
    }

    fun setImageId(id: Int) = setImageResource(id)

    fun startScroll() {
        removeCallbacks(scroller)
        post(scroller)
    }

    fun stopScroll() {
        removeCallbacks(scroller)
        scrollX = 0
    }
}
