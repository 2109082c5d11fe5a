package com.galtator.appmarket

import com.galtator.appmarket.AppTestSupport.app
import com.galtator.appmarket.services.DownloadManager
import com.galtator.appmarket.util.DownloadStatus
import com.galtator.appmarket.util.FileSizeUtils
import com.galtator.appmarket.util.JsonUtils
import com.galtator.appmarket.util.VMOSMMKV
import com.galtator.appmarket.util.mapToDownloadItemBean
import com.galtator.appmarket.util.splitDownloadList
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.MMKVDelegate

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    init {
        AppTestSupport.host()
    }

    class Settings(store: MMKV) {
        var count by MMKVDelegate(store, null, 0)
        var names by MMKVDelegate(store, "names", setOf<String>())
    }

    @Test
    fun sizesReadAsTheNearestUnit() {
        assertEquals("500B", FileSizeUtils.format(app.resources, 500))
        assertEquals("0.95MB", FileSizeUtils.format(app.resources, 1_000_000))
        assertEquals("-1.00KB", FileSizeUtils.format(app.resources, -1024))
        assertEquals("5.00GB", FileSizeUtils.format(app.resources, 5L * 1024 * 1024 * 1024))
    }

    @Test
    fun jsonThatDoesNotParseGivesEmptyResults() {
        data class Item(val name: String? = null)
        assertEquals(listOf("a", "b"), JsonUtils.parseJsonArray("""[{"name":"a"},{"name":"b"}]""", Item::class.java).map { it.name })
        assertTrue(JsonUtils.parseJsonArray(null, Item::class.java).isEmpty())
        assertTrue(JsonUtils.parseJsonArray("{oops", Item::class.java).isEmpty())
        assertNull(JsonUtils.parseJson("[1,", Item::class.java))
    }

    @Test
    fun finishedInstallingAndInstalledEntriesGoToTheFinishedList() {
        val tasks = listOf(DownloadStatus.PAUSE, DownloadStatus.FINISH, DownloadStatus.INSTALLING, DownloadStatus.INSTALLED)
            .map { s -> DownloadManager.DownloadTask("u", s.name).apply { status = s } }
        val (downloading, finished) = tasks.mapToDownloadItemBean().splitDownloadList()
        assertEquals(listOf("PAUSE"), downloading.map { it.packageName })
        assertEquals(listOf("FINISH", "INSTALLING", "INSTALLED"), finished.map { it.packageName })
    }

    @Test
    fun aDelegatedPropertyIsStoredUnderItsNameOrGivenKey() {
        val settings = Settings(VMOSMMKV.config())
        assertEquals(0, settings.count)
        settings.count = 3
        settings.names = setOf("x")
        val again = Settings(VMOSMMKV.config())
        assertEquals(3, again.count)
        assertEquals(3, VMOSMMKV.config().getInt("count", 0))
        assertEquals(setOf("x"), VMOSMMKV.config().getStringSet("names", null))
    }
}
