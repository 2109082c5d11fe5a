/*
 * Adapts a title and two icon resource ids to the tab bar's CustomTabEntity; sub tabs pass zero
 * for both icons.
 */
package com.galtator.appmarket.ui.home

import com.flyco.tablayout.listener.CustomTabEntity

class TabEntity(var title: String, var selectedIcon: Int, var unSelectedIcon: Int) :
    CustomTabEntity {
    override fun getTabTitle(): String {
        return title
    }

    override fun getTabSelectedIcon(): Int {
        return selectedIcon
    }

    override fun getTabUnselectedIcon(): Int {
        return unSelectedIcon
    }
}
