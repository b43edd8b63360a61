/* Stand-in for the ShadowLayout library: a frame whose background colour can be set; it draws no shadow. */
package com.lihang

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class ShadowLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    fun setLayoutBackground(color: Int) = setBackgroundColor(color)
}
