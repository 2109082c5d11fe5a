/*
 * Lists the four home tabs in page order, each with a numeric appType.
 */
package com.galtator.appmarket.ui.home

enum class MainTAB(val appType: Int) {
    RECOMMEND(0),
    APP(1),
    GAME(2),
    TOOL(3)
}
