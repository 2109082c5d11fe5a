/*
 * Sub tabs of the recommend page, indexed by pager position.
 */
package com.galtator.appmarket.ui.home

enum class SubTAB(val appType: Int) {
    HOT_RECOMMEND(0), PHONE_RECOMMEND(1)
}
