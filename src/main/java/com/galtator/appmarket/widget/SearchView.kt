/*
 * An AppCompatEditText used as a search field, with JvmOverloads generating the one-, two- and
 * three-argument view constructors. setKeyword replaces the text and moves the cursor to its end.
 * getInputText returns the current text, or an empty string when it is null.
 */
package com.galtator.appmarket.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText

import com.galtator.appmarket.util.sp

@SuppressLint("AppCompatCustomView")
class SearchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatEditText(context, attrs, defStyleAttr) {
    private var etTextColor: ColorStateList? = null

    /**
     * Falls back to gray when no color has been stored.
     */
    private fun getEtTextColor(): ColorStateList {
        return etTextColor ?: ColorStateList.valueOf(Color.GRAY)
    }

    private var etTextHintColor: ColorStateList? = null

    private fun getEtTextHintColor(): ColorStateList {
        return etTextHintColor ?: ColorStateList.valueOf(Color.GRAY)
    }

    private var etInputType: Int = 0

    private var edTextSize: Float

    private var leftCompoundDrawable: Drawable? = null

    private var rightCompoundDrawable: Drawable? = null

    fun getInputText(): CharSequence {
        return text ?: ""
    }

    fun setKeyword(keyword: CharSequence?) {
        setText(keyword)
        // length() is read after setText, so the caret lands right after the new keyword; a null
        // keyword gives position 0.
        setSelection(length())
    }

    init {
        // Sets a 13 sp text size, converted by sp.
        edTextSize = 13.sp
    }
}
