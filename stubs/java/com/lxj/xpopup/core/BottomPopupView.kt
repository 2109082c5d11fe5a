// Stand-in for XPopup (not served): a popup at the bottom of the activity. show() inflates
// getImplLayoutId() into popupImplView, calls onCreate once and lays the popup over the activity's
// content, anchored at the bottom; dismiss() removes it.
package com.lxj.xpopup.core

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

abstract class BottomPopupView(context: Context) : FrameLayout(context) {
    lateinit var popupImplView: View
    private var created = false

    protected abstract fun getImplLayoutId(): Int

    protected open fun onCreate() {}

    fun show(): BottomPopupView {
        if (!created) {
            popupImplView = LayoutInflater.from(context).inflate(getImplLayoutId(), this, false)
            addView(popupImplView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
            setBackgroundColor(Color.parseColor("#80000000"))
            setOnClickListener { dismiss() }
            popupImplView.isClickable = true
            created = true
            onCreate()
        }
        if (parent == null) {
            activity().findViewById<ViewGroup>(android.R.id.content)
                .addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        return this
    }

    fun dismiss() {
        (parent as? ViewGroup)?.removeView(this)
    }

    private fun activity(): Activity {
        var c = context
        while (c !is Activity) c = (c as ContextWrapper).baseContext
        return c
    }
}
