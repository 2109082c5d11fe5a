/*
 * Checks the message channel between the market and the phone client. phoneSends delivers JSON to
 * the channel as if the client had sent it, and askedForPhoneApps counts outgoing requests for the
 * phone's apps. A reply that lists packages fills AppSearcher.realPhoneApps, which the recommend
 * tab's second page lists, and an empty reply leaves the list as it was. A connect message stores
 * its user id in the default MMKV store unless the id is blank or the message is malformed.
 */
package com.galtator.appmarket

import android.view.View
import android.view.ViewGroup
import com.bytedance.vemsgchannel.api.VeMessage
import com.bytedance.vemsgchannel.api.VeMessageChannelClient
import com.flyco.tablayout.CommonTabLayout
import com.galtator.appmarket.AppTestSupport.allViews
import com.galtator.appmarket.AppTestSupport.settle
import com.galtator.appmarket.HomeTest.Companion.shownApps
import com.galtator.appmarket.ui.home.MainActivity
import com.galtator.appmarket.ui.search.AppSearcher
import com.galtator.appmarket.util.VMOSMMKV
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PhoneAppsTest {
    init {
        AppTestSupport.host()
    }

    /**
     * This is a getter, so each use reads the current shared instance.
     */
    private val channel get() = VeMessageChannelClient.getInstance()

    private fun phoneSends(json: String) = channel.deliverFromClient(VeMessage(json))

    /**
     * Matches by substring in the raw text of each sent message.
     */
    private fun askedForPhoneApps() = channel.sentMessages.count { it.contains("GET_REAL_PHONE_APPS") }

    @Test
    fun thePhonesPackagesAreListedOnTheRecommendSecondPage() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val root = activity.window.decorView
        shownApps(root)
        // Opening the home screen has already sent the first request.
        assertTrue(askedForPhoneApps() > 0)
        val strip = root.allViews(CommonTabLayout::class.java).first { it.id == R.id.tab_top }
        ((strip.getChildAt(0) as ViewGroup).getChildAt(1)).performClick()
        // The payload is a JSON string that holds the package array, escaped inside the outer
        // message.
        phoneSends("""{"type":"GET_REAL_PHONE_APPS","payload":"[\"com.example.files\",\"com.example.chess\"]"}""")
        // The rows come in a different order from the reply, so the order is set by the list and
        // not by the message.
        settle { shownApps(root) == listOf("中国象棋", "文件管理") }
        assertEquals(setOf("com.example.files", "com.example.chess"), AppSearcher.realPhoneApps.value!!.toSet())

        val asked = askedForPhoneApps()
        // Pulling to refresh on the visible page asks the phone again, which the count shows by
        // rising above its earlier value.
        root.allViews(SmartRefreshLayout::class.java).first { it.isShown && it.getGlobalVisibleRect(android.graphics.Rect()) }
            .autoRefresh()
        settle { askedForPhoneApps() > asked }
    }

    @Test
    fun anEmptyReplyChangesNothing() {
        // The list is seeded directly, so the empty reply has something it could replace.
        AppSearcher.postRealPhoneApps(listOf("com.example.torch"))
        phoneSends("""{"type":"GET_REAL_PHONE_APPS","payload":"[]"}""")
        settle { true }
        assertEquals(listOf("com.example.torch"), AppSearcher.realPhoneApps.value)
    }

    @Test
    fun aConnectedClientStoresItsUserIdButNotABlankOneOrAMalformedMessage() {
        // The payload is a JSON object encoded as a string.
        phoneSends("""{"type":"CLIENT_CONNECTED","payload":"{\"userId\":\"u-42\"}"}""")
        assertEquals("u-42", VMOSMMKV.Default.userId)
        // A blank id, a payload that isn't JSON and a message that isn't JSON must all leave the
        // stored id as it was.
        phoneSends("""{"type":"CLIENT_CONNECTED","payload":"{\"userId\":\" \"}"}""")
        phoneSends("""{"type":"CLIENT_CONNECTED","payload":"{not json"}""")
        phoneSends("""not a message""")
        assertEquals("u-42", VMOSMMKV.Default.userId)
    }
}
