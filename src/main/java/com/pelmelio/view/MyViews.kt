/*
 * Thin app subclasses of the AppCompat text, image and image-button views. MarqueeTextView forces
 * a single line and marquee ellipsizing, and marks itself selected, since a marquee scrolls only
 * while its view is selected or focused.
 */
package com.pelmelio.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

open class MyTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)

class MyImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs)

class MyImageButton(context: Context, attrs: AttributeSet?) : AppCompatImageButton(context, attrs)

class MarqueeTextView(context: Context, attrs: AttributeSet?) : MyTextView(context, attrs) {
    init {
        isSingleLine = true
        ellipsize = TextUtils.TruncateAt.MARQUEE
        isSelected = true
    }
}
