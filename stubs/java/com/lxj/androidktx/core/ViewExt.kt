// Stand-in for AndroidKTX (not served): the view extensions the app calls.
package com.lxj.androidktx.core

import android.view.View

@Suppress("UNCHECKED_CAST")
fun <T : View> T.click(action: (view: T) -> Unit): T {
    setOnClickListener { action(it as T) }
    return this
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.visibleOrGone(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun View.visibleOrInvisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.INVISIBLE
}
