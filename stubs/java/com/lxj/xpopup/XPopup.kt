// Stand-in for XPopup (not served): the builder that shows a custom popup.
package com.lxj.xpopup

import android.content.Context
import com.lxj.xpopup.core.BottomPopupView

class XPopup {
    class Builder(private val context: Context) {
        fun asCustom(popup: BottomPopupView): BottomPopupView = popup
    }
}
