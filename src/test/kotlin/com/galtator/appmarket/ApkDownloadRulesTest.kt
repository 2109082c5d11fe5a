/*
 * Checks three download rules without a full UI flow. Progress is posted as a whole percent and
 * only for packages that have connected. The button caps progress below full while downloading and
 * truncates fractions. A completion event for the same package that arrives twice is handled only
 * once by the list adapter.
 */
package com.galtator.appmarket

import android.os.Looper
import com.galtator.appmarket.AppTestSupport.app
import com.galtator.appmarket.services.DownloadManager
import com.galtator.appmarket.services.Downloader
import com.galtator.appmarket.ui.home.AppListAdapter
import com.galtator.appmarket.util.DownloadStatus
import com.galtator.appmarket.widget.AppDownloadProgressButton
import com.vpi.ability.foundation.message.eventbus.EventMessage
import com.vpi.ability.foundation.message.eventbus.GlobalEventBus
import com.vpi.ability.foundation.message.eventbus.IEventMessageReceiver
import android.widget.TextView
import kotlinx.coroutines.MainScope
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ApkDownloadRulesTest {
    init {
        AppTestSupport.host()
    }

    @Test
    fun progressIsAWholePercentThatSurvivesLargeSizesAndAZeroTotal() {
        val received = mutableListOf<EventMessage>()
        // The subscriber receives on the main thread, so nothing arrives until the looper is idled
        // below.
        GlobalEventBus.getInstance().getSubscriberMain(object : IEventMessageReceiver {
            override fun onEventMessageReceive(eventMessage: EventMessage) {
                received.add(eventMessage)
            }
        }).addAction(Downloader.DOWNLOAD_PROGRESS_ACTION).register()
        // Only a package that has connected gets progress events, so "com.example.untracked" posts
        // none.
        Downloader.connected(null, 0, 0, "com.example.sizes")
        // 30,000,000 of 100,000,000 gives 30, and the large sizes must not overflow into a wrong
        // percent.
        Downloader.progress(null, 30_000_000, 100_000_000, "com.example.sizes")
        // A total of zero gives 0 rather than a division failure.
        Downloader.progress(null, 5, 0, "com.example.sizes")
        Downloader.progress(null, 5, 10, "com.example.untracked")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(30, 0), received.map { it.getIntExtra(Downloader.DOWNLOAD_PROGRESS_KEY, -1) })
    }

    @Test
    fun theButtonNeverShowsAFullBarWhileDownloading() {
        val button = AppDownloadProgressButton(app)
        button.setStatus(DownloadStatus.DOWNLOADING)
        // 100% while downloading is shown as 99, so the bar never looks finished before install.
        button.setProgress(100f, false, true)
        assertEquals("下载中:99%", button.findViewById<TextView>(R.id.progress_status).text.toString())
        // 42.9 is truncated to 42, and with the last argument false the label switches to its
        // other state.
        button.setProgress(42.9f, false, false)
        assertEquals("解压中:42%", button.findViewById<TextView>(R.id.progress_status).text.toString())
    }

    @Test
    fun aRepeatedCompletionWithinTenSecondsIsHandledOnce() {
        val adapter = AppListAdapter(R.layout.app_list_item, MainScope())
        val item = com.galtator.appmarket.services.vo.ListMarketResp(appPkg = "com.example.torch", marketConfig = null)
        adapter.setList(listOf(item))
        // Registers the adapter for download events after its list holds the package's row.
        adapter.registerEventBus()
        DownloadManager.getDownloadHistory().add(AppTestSupport.apkTask("com.example.torch", "torch.apk"))
        // Two completions for one package posted back to back, well within ten seconds.
        repeat(2) {
            GlobalEventBus.getInstance().publisher.post(
                EventMessage(Downloader.DOWNLOAD_COMPLETE_ACTION).putExtra(Downloader.DOWNLOAD_APP_KEY, "com.example.torch"))
        }
        shadowOf(Looper.getMainLooper()).idle()
        // Only one task entry was added, so the second completion was ignored.
        assertEquals(1, adapter.myDownloadTask!!.size)
    }
}
