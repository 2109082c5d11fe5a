// Stand-in for the market server and the analytics endpoint, which can't be had here. It listens on
// 127.0.0.1 (port: system property market.port, default 18080) and serves the ApiService paths from
// stubs/data/market.json, the files that data names (APKs, a .tar.gz image, icons), and takes the
// analytics batches, printing one line per event. runSyncCommand and appImageInstall command other
// machines: here they only record the request and answer.
// Start it alone with: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.MarketServer
package stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.zip.GZIPOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream
import proto.AnalysisProto

class MarketServer(val port: Int, dataFile: File, imageRoot: File) {
    val base = "http://127.0.0.1:$port"
    private val data: JsonObject = JsonParser.parseString(
        dataFile.readText().replace("{base}", base).replace("{files}", imageRoot.absolutePath)
    ).asJsonObject
    private val gson = com.google.gson.GsonBuilder().serializeNulls().create()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    /** Every API call ("path body"), what the app asked of other machines, and the analytics events it sent, oldest first. */
    val apiCalls = CopyOnWriteArrayList<String>()
    val commands = CopyOnWriteArrayList<JsonObject>()
    val imageInstalls = CopyOnWriteArrayList<JsonObject>()
    val events = CopyOnWriteArrayList<AnalysisProto.EventParams>()
    val batches = CopyOnWriteArrayList<AnalysisProto.BatchProto>()

    private class BadRequest(message: String) : Exception(message)

    init {
        server.executor = Executors.newFixedThreadPool(4)
        api("/elfcloud/api/appMarket/listMarket") { ex -> listMarket(body(ex)) }
        api("/elfcloud/api/appMarket/listUserAppTop") { ex -> listUserAppTop(body(ex)) }
        api("/elfcloud/api/appMarket/hotSearch") { data["hotSearch"] }
        api("/elfcloud/api/root/manager/getAppChannelSwitch") { ex -> channelSwitch(query(ex)["padCode"]) }
        api("/elfcloud/api/coreApp/checkUpdateInfo") { ex -> checkUpdate(body(ex)) }
        api("/elfcloud/api/volcano/runSyncCommand") { ex -> runCommand(body(ex)) }
        api("/elfcloud/api/padManage/appImageInstall") { ex -> imageInstall(body(ex)) }
        server.createContext("/files/") { ex -> file(ex) }
        server.createContext("/open/event/analysisLog") { ex -> analysisLog(ex) }
    }

    fun start(): MarketServer = apply { server.start() }

    fun stop() = server.stop(0)

    private fun api(path: String, handler: (HttpExchange) -> JsonElement?) {
        server.createContext(path) { ex ->
            val answer = JsonObject()
            try {
                answer.addProperty("code", 200)
                answer.addProperty("msg", "success")
                answer.add("data", handler(ex) ?: JsonNull.INSTANCE)
            } catch (e: BadRequest) {
                answer.addProperty("code", 400)
                answer.addProperty("msg", e.message)
                answer.add("data", JsonNull.INSTANCE)
            }
            send(ex, 200, "application/json;charset=UTF-8", gson.toJson(answer).toByteArray())
        }
    }

    private fun body(ex: HttpExchange): JsonObject {
        if (ex.requestMethod != "POST") throw BadRequest("POST required")
        val text = ex.requestBody.readBytes().decodeToString()
        apiCalls.add(ex.requestURI.path + " " + text)
        return try {
            JsonParser.parseString(text).asJsonObject
        } catch (e: Exception) {
            throw BadRequest("body is not a JSON object")
        }
    }

    private fun query(ex: HttpExchange): Map<String, String> =
        (ex.requestURI.rawQuery ?: "").split("&").filter { it.contains("=") }.associate {
            val (k, v) = it.split("=", limit = 2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

    private fun JsonObject.int(name: String): Int? =
        get(name)?.takeUnless { it.isJsonNull }?.asInt

    private fun JsonObject.str(name: String): String? =
        get(name)?.takeUnless { it.isJsonNull }?.asString

    private fun apps(): List<JsonObject> = data["apps"].asJsonArray.map { it.asJsonObject }

    private fun page(all: List<JsonObject>, request: JsonObject): JsonArray {
        val pageNo = request.int("pageNo") ?: throw BadRequest("pageNo is required")
        val pageSize = request.int("pageSize") ?: throw BadRequest("pageSize is required")
        if (pageNo < 1 || pageSize < 1) throw BadRequest("pageNo and pageSize start at 1")
        val out = JsonArray()
        all.drop((pageNo - 1) * pageSize).take(pageSize).forEach { app ->
            out.add(app.deepCopy().apply { remove("recommend") })
        }
        return out
    }

    private fun listMarket(request: JsonObject): JsonArray {
        val name = request.str("appName")
        val type = request.int("appType")
        val recommendOnly = request.int("recommendFlag") == 1
        return page(apps().filter { app ->
            (name.isNullOrEmpty() || app.str("appName")!!.contains(name, ignoreCase = true)) &&
                (type == null || app.int("appType") == type) &&
                (!recommendOnly || app["recommend"].asBoolean)
        }, request)
    }

    private fun listUserAppTop(request: JsonObject): JsonArray {
        val names = request["pkgNames"]?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }
            ?: throw BadRequest("pkgNames is required")
        return page(apps().filter { it.str("appPkg") in names }, request)
    }

    private fun channelSwitch(padCode: String?): JsonElement {
        if (padCode == null) throw BadRequest("padCode is required")
        val switches = data["channelSwitch"].asJsonObject
        return switches[padCode] ?: switches["default"]
    }

    private fun checkUpdate(request: JsonObject): JsonElement {
        val pkg = request.str("pkgName") ?: throw BadRequest("pkgName is required")
        val byChannel = data["latestVersion"].asJsonObject[pkg]?.asJsonObject
            ?: throw BadRequest("no version of $pkg")
        return byChannel[request.str("channelName") ?: ""] ?: byChannel.entrySet().first().value
    }

    private fun runCommand(request: JsonObject): JsonObject {
        val pods = request["podIdList"]?.takeIf { it.isJsonArray }?.asJsonArray
        val command = request.str("command")
        if (pods == null || pods.size() == 0 || command.isNullOrBlank()) throw BadRequest("podIdList and command are required")
        commands.add(request)
        println("runSyncCommand ${pods.map { it.asString }}: $command")
        val status = JsonArray()
        pods.forEach { pod ->
            status.add(JsonObject().apply {
                addProperty("podId", pod.asString)
                addProperty("success", true)
                addProperty("detail", "ok")
            })
        }
        return JsonObject().apply {
            addProperty("command", command)
            add("status", status)
        }
    }

    private fun imageInstall(request: JsonObject): JsonElement {
        val appId = request.int("appId") ?: throw BadRequest("appId is required")
        val app = apps().firstOrNull { it.int("appId") == appId } ?: throw BadRequest("unknown app $appId")
        imageInstalls.add(request)
        println("appImageInstall ${app.str("appPkg")} on ${request.str("padCode")}")
        return JsonObject().apply { addProperty("appPkg", app.str("appPkg")) }
    }

    private fun file(ex: HttpExchange) {
        val name = ex.requestURI.path.removePrefix("/files/")
        val image = data["images"].asJsonObject[name]?.asJsonObject
        val color = data["icons"].asJsonObject[name]?.asString
        when {
            image != null -> sendFile(ex, "application/gzip", tarGz(image))
            color != null -> send(ex, 200, "image/png", png(color))
            name.endsWith(".apk") && apps().any { app ->
                app["appMarketChannelList"].asJsonArray.any { it.asJsonObject.str("apkUrl") == "$base/files/$name" }
            } || name == "appstores.apk" -> sendFile(ex, "application/vnd.android.package-archive", apk(name))
            else -> send(ex, 404, "text/plain", "not found".toByteArray())
        }
    }

    private fun analysisLog(ex: HttpExchange) {
        if (ex.requestMethod != "POST") return send(ex, 405, "text/plain", ByteArray(0))
        val bytes = ex.requestBody.readBytes()
        if (ex.requestHeaders.getFirst("X-Encryption") != null) {
            println("analysisLog: ${bytes.size} encrypted bytes from ${ex.requestHeaders.getFirst("appId")}")
            return send(ex, 200, "text/plain", ByteArray(0))
        }
        val batch = try {
            AnalysisProto.BatchProto.parseFrom(bytes)
        } catch (e: Exception) {
            return send(ex, 400, "text/plain", "not a BatchProto".toByteArray())
        }
        batches.add(batch)
        batch.logList.forEach { event ->
            events.add(event)
            println("analysisLog ${batch.appId}: ${event.eventId} ${event.paramsMap}")
        }
        send(ex, 200, "application/json;charset=UTF-8", """{"code":200,"msg":"success"}""".toByteArray())
    }

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) } else ex.close()
    }

    /**
     * Sends a download: honours "Range: bytes=N-[M]" (206) so that a paused download resumes, and
     * streams in 16 KiB pieces at a modest pace, as a remote server would.
     */
    private fun sendFile(ex: HttpExchange, type: String, bytes: ByteArray) {
        val range = ex.requestHeaders.getFirst("Range")?.let { Regex("bytes=(\\d+)-(\\d*)").find(it) }?.groupValues
        val from = range?.get(1)?.toInt()?.coerceAtMost(bytes.size) ?: 0
        val to = range?.get(2)?.toIntOrNull()?.coerceAtMost(bytes.size - 1) ?: (bytes.size - 1)
        ex.responseHeaders.add("Content-Type", type)
        ex.responseHeaders.add("Accept-Ranges", "bytes")
        ex.responseHeaders.add("ETag", "\"${bytes.size}\"")
        if (range != null) ex.responseHeaders.add("Content-Range", "bytes $from-$to/${bytes.size}")
        ex.sendResponseHeaders(if (range != null) 206 else 200, (to + 1 - from).toLong())
        try {
            ex.responseBody.use { out ->
                var at = from
                while (at <= to) {
                    val n = minOf(16 * 1024, to + 1 - at)
                    out.write(bytes, at, n)
                    out.flush()
                    at += n
                    Thread.sleep(DOWNLOAD_PACE_MS)
                }
            }
        } catch (e: java.io.IOException) {
            // the client paused or cancelled
        }
    }

    /** The image's files, from the data file, packed into folders of a .tar.gz. */
    private fun tarGz(files: JsonObject): ByteArray {
        val out = ByteArrayOutputStream()
        TarArchiveOutputStream(GZIPOutputStream(out)).use { tar ->
            files.entrySet().map { it.key.substringBeforeLast('/', "") }.filter { it.isNotEmpty() }.toSortedSet()
                .forEach { dir ->
                    tar.putArchiveEntry(TarArchiveEntry("$dir/"))
                    tar.closeArchiveEntry()
                }
            files.entrySet().forEach { (path, content) ->
                val bytes = content.asString.toByteArray()
                tar.putArchiveEntry(TarArchiveEntry(path).apply { size = bytes.size.toLong() })
                tar.write(bytes)
                tar.closeArchiveEntry()
            }
        }
        return out.toByteArray()
    }

    /** A small zip in the shape of an APK, naming its package. */
    private fun apk(name: String): ByteArray {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            zip.putNextEntry(ZipEntry("AndroidManifest.xml"))
            zip.write("<manifest package=\"${name.removeSuffix(".apk")}\"/>".toByteArray())
            zip.closeEntry()
            zip.putNextEntry(ZipEntry("classes.dex"))
            zip.write(ByteArray(APK_BODY_BYTES).also { java.util.Random(name.hashCode().toLong()).nextBytes(it) })
            zip.closeEntry()
        }
        return out.toByteArray()
    }

    /** A 48x48 PNG icon: one filled circle in the given colour. */
    private fun png(color: String): ByteArray {
        val rgb = color.removePrefix("#").toInt(16)
        val size = 48
        val raw = ByteArrayOutputStream()
        for (y in 0 until size) {
            raw.write(0)
            for (x in 0 until size) {
                val dx = x + 0.5 - size / 2.0
                val dy = y + 0.5 - size / 2.0
                val inside = dx * dx + dy * dy <= (size / 2.0 - 2) * (size / 2.0 - 2)
                raw.write(rgb shr 16 and 255); raw.write(rgb shr 8 and 255); raw.write(rgb and 255)
                raw.write(if (inside) 255 else 0)
            }
        }
        val bytes = ByteArrayOutputStream()
        val out = java.io.DataOutputStream(bytes)
        fun chunk(type: String, body: ByteArray) {
            val crc = java.util.zip.CRC32().apply { update(type.toByteArray()); update(body) }
            out.writeInt(body.size); out.write(type.toByteArray()); out.write(body); out.writeInt(crc.value.toInt())
        }
        out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        val header = java.nio.ByteBuffer.allocate(13).putInt(size).putInt(size).put(8).put(6).put(0).put(0).put(0).array()
        chunk("IHDR", header)
        val deflated = ByteArrayOutputStream().also { d ->
            java.util.zip.DeflaterOutputStream(d).use { it.write(raw.toByteArray()) }
        }
        chunk("IDAT", deflated.toByteArray())
        chunk("IEND", ByteArray(0))
        out.flush()
        return bytes.toByteArray()
    }

    companion object {
        /** A download of an APK takes about a second: 512 KiB at 16 KiB every 30 ms. */
        private const val APK_BODY_BYTES = 512 * 1024
        private const val DOWNLOAD_PACE_MS = 30L

        @Volatile
        private var running: MarketServer? = null

        /** One server per JVM; the app's settings point at it (see configureApp). */
        @Synchronized
        fun shared(): MarketServer = running ?: MarketServer(
            System.getProperty("market.port", "18080").toInt(),
            File(System.getProperty("market.data", "stubs/data/market.json")),
            File(System.getProperty("market.image.root", "target/pod")),
        ).start().also { running = it }

        /** Points the app's settings (ServiceManager, NetworkUploader) at this server. */
        fun configureApp(server: MarketServer) {
            System.setProperty("market.server.url", server.base + "/")
            System.setProperty("analysis.upload.url", server.base + "/open/event/analysisLog")
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val server = shared()
            println("market server on ${server.base}")
        }
    }
}
