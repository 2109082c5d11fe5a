/*
 * Checks the analytics library's rules against the stub host, using one temp directory for each
 * test instance. The rules covered are the cache's order, removal and row limit, decoding each row
 * by its data version, connection reuse, retry back-off, and a stable device id with a file lock
 * that only one holder can take.
 */
package com.galtator.appmarket

import app.uuid.DeviceIdProvider
import app.uuid.LockedFile
import com.galtator.analysis.VMOSAnalysis
import com.galtator.analysis.code.GzipAESDataCipherEncoder
import com.galtator.analysis.listener.UploadResultCallback
import com.galtator.analysis.model.EventData
import com.galtator.analysis.utils.ReportDataSerializer
import com.galtator.appmarket.AppTestSupport.app
import event.cache.EventCacheManager
import java.io.File
import java.nio.file.Files
import network.upload.NetworkUploader
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import upload.EventUploader
import upload.UploadResultHandler

@RunWith(RobolectricTestRunner::class)
class AnalyticsRulesTest {
    init {
        AppTestSupport.host()
    }

    private val dir = Files.createTempDirectory("analysis").toFile()

    /**
     * The event uid comes from the timestamp, so at = 3 gives "u3".
     */
    private fun event(id: String, at: Long, vararg params: Pair<String, String>) =
        EventData().setEventId(id).setTimestamp(at).setParams(mapOf(*params)).setVersionName("v").setEventUid("u$at")

    @Test
    fun theCacheReturnsNewestFirstRemovesByKeyAndKeepsOnlyTheNewestRows() {
        val cache = EventCacheManager(app, File(dir, "db/events.db").path)
        // The event with an empty id never comes back from getCache, as the expected lists show
        // only a, b and c.
        cache.putCache(listOf(event("a", 1, "n" to "1"), event("b", 2), event("", 3), event("c", 3)))
        // Newest first by timestamp: c (3), then b (2), with a (1) left over.
        val newest = cache.getCache(2)
        assertEquals(listOf("c", "b"), newest.map { it.eventId })
        cache.removeCacheByKey(newest.map { it.key })
        assertEquals(listOf("a"), cache.getCache(10).map { it.eventId })
        assertEquals(mapOf("n" to "1"), cache.getCache(10).single().params)

        // With the limit at 2, inserting d and e keeps only the two newest rows, so a is gone.
        cache.database.maxRows = 2
        cache.putCache(listOf(event("d", 4), event("e", 5)))
        assertEquals(listOf("e", "d"), cache.getCache(10).map { it.eventId })

        // a parameter with no value (no user id yet) is kept empty, and the batch goes in whole
        val noUser = event("f", 6).apply { params["userId"] = null }
        assertTrue(cache.putCache(listOf(event("g", 7), noUser)))
        // A null value comes back as "", and g and f both arrive, so the whole batch was stored.
        assertEquals(mapOf("g" to emptyMap(), "f" to mapOf("userId" to "")), cache.getCache(10).associate { it.eventId to it.params })
    }

    @Test
    fun eachRowIsDecodedByItsOwnDataVersionAndTheGzipAesCodecRoundTrips() {
        val key = "0123456789abcdef".toByteArray()
        val codec = GzipAESDataCipherEncoder(key)
        val plain = "params".toByteArray()
        val sealed = codec.encode(plain)
        assertFalse(sealed.contentEquals(plain))
        assertArrayEquals(plain, codec.decode(sealed))

        val config = VMOSAnalysis.getInstance().analysisConfig
        val cache = EventCacheManager(app, File(dir, "versions.db").path)
        cache.putCache(listOf(event("plain", 1, "k" to "v2")))
        // The encoder changes between the two puts, so the two rows carry different data versions.
        // getCache must still decode each one with the decoder for its own version.
        config.registerDataDecoder(codec).setDataEncoder(codec)
        cache.putCache(listOf(event("sealed", 2, "k" to "v4")))
        assertEquals(mapOf("sealed" to mapOf("k" to "v4"), "plain" to mapOf("k" to "v2")),
            cache.getCache(10).associate { it.eventId to it.params })
        // Once the gzip+AES encoder is set, the serializer labels the upload's encryption in its
        // header.
        assertEquals("AES-128", ReportDataSerializer(listOf(event("x", 3)), config).reportHeader["X-Encryption"])
    }

    @Test
    fun anUploadFreesItsConnection() {
        val uploader = NetworkUploader()
        val sent = mutableListOf<EventData>()
        uploader.doUpload(ReportDataSerializer(listOf(event("x", 1)), VMOSAnalysis.getInstance().analysisConfig), object : UploadResultCallback {
            override fun onSuccess(events: List<EventData>) { sent.addAll(events) }
            override fun onError(events: List<EventData>) {}
        })
        assertEquals(1, sent.size)
        // One idle pooled connection shows that the response was fully closed and its connection
        // returned for reuse.
        assertEquals(1, uploader.client.connectionPool.idleConnectionCount())
    }

    @Test
    fun failuresLengthenTheRetryIntervalAndASuccessResetsIt() {
        val uploader = VMOSAnalysis.getInstance().analysisConfig.uploadStage as EventUploader
        uploader.cacheManager = EventCacheManager(app, File(dir, "retry.db").path)
        val handler = UploadResultHandler(uploader, false)
        // Fifteen failures in a row. The first three step from 3 to 10 to 20 minutes, and the last
        // value is 6 hours.
        val intervals = (1..15).map { handler.onError(emptyList()); uploader.retryInterval }
        assertEquals(listOf(180000L, 600000L, 1200000L), intervals.take(3))
        assertEquals(21600000L, intervals.last())
        handler.onSuccess(emptyList())
        // A single success brings the interval back to the first step.
        assertEquals(180000L, uploader.retryInterval)
    }

    @Test
    fun theDeviceIdIsKeptAndOnlyOneUploaderHoldsTheLock() {
        // Clearing the in-memory id forces the next read to come from storage, so an equal id
        // proves it was saved.
        DeviceIdProvider.cachedDeviceId = null
        val id = DeviceIdProvider.getDeviceId(app)
        DeviceIdProvider.cachedDeviceId = null
        assertEquals(id, DeviceIdProvider.getDeviceId(app))
        assertEquals(32, id.length)

        val lock = File(dir, "vmos_analysis_lock.lock").apply { createNewFile() }
        LockedFile(lock.path).lock()
        try {
            // A second lock on the same file must throw; the empty catch means the test passes.
            LockedFile(lock.path).lock()
            fail("a second uploader got the lock")
        } catch (e: Exception) {
        }
    }
}
