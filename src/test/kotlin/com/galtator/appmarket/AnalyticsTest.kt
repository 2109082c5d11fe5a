/*
 * Runs one analytics event end to end. A phone-client user is delivered, an event is fired, and
 * the test waits for it to reach the cache. It then moves the fake clock past the three-minute
 * retry interval and checks the event as the stub server received it, with its content, pod code,
 * user id, version, uid, device id and app id. Last it checks that the cache is emptied
 * afterwards.
 */
package com.galtator.appmarket

import android.os.Looper
import com.galtator.analysis.VMOSAnalysis
import com.galtator.analysis.utils.DefaultConfig
import com.galtator.appmarket.AppTestSupport.settle
import com.galtator.appmarket.util.REvent
import com.galtator.appmarket.util.Reporter
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    init {
        AppTestSupport.host()
    }

    @Test
    fun aFiredEventReachesTheServerWithItsParamsAndLeavesTheCache() {
        val server = AppTestSupport.server
        // The cast exposes the cache that the upload reads from.
        val cache = (VMOSAnalysis.getInstance().analysisConfig as DefaultConfig).cacheManager
        // the phone client's user, which analytics then sends
        com.bytedance.vemsgchannel.api.VeMessageChannelClient.getInstance().deliverFromClient(
            com.bytedance.vemsgchannel.api.VeMessage("""{"type":"CLIENT_CONNECTED","payload":"{\"userId\":\"u-7\"}"}"""))
        Reporter.fire(REvent.ON_CLICK_SEARCH_KEYWORD("""{"searchKeyword":"天气"}"""))
        // First waits until the event is queued, so the clock jump below finds something to
        // upload.
        settle { !cache.isEmpty }
        // uploads wait for the retry interval (three minutes) after the last one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4))
        settle { server.events.any { it.eventId == "ON_CLICK_SEARCH_KEYWORD" } }
        val event = server.events.first { it.eventId == "ON_CLICK_SEARCH_KEYWORD" }
        assertEquals("""{"searchKeyword":"天气"}""", event.paramsMap["content"])
        // "pad-test-01" is the serial number that AppTestSupport.host sets.
        assertEquals("pad-test-01", event.paramsMap["padCode"])
        assertEquals("pad-test-01", event.paramsMap["podCode"])
        assertEquals("u-7", event.paramsMap["userId"])
        assertEquals("2.1.5.0", event.versionName)
        assertEquals(32, event.eventUid.length)
        assertEquals(VMOSAnalysis.getInstance().deviceId, event.deviceId)
        assertEquals("elf-cloud-phone", server.batches.last().appId)
        // Rows are removed only after the server accepts them, so an empty cache shows the success
        // path ran.
        settle { cache.isEmpty }
        assertTrue(VMOSAnalysis.getInstance().isUploadProcess)
    }
}
