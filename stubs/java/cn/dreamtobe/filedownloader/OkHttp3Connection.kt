// Stand-in for filedownloader-okhttp3-connection (not served): a FileDownloader connection whose
// requests go through OkHttp.
package cn.dreamtobe.filedownloader

import com.liulishuo.filedownloader.connection.FileDownloadConnection
import com.liulishuo.filedownloader.util.FileDownloadHelper
import java.io.IOException
import java.io.InputStream
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class OkHttp3Connection(url: String, private val client: OkHttpClient) : FileDownloadConnection {
    private val requestBuilder = Request.Builder().url(url)
    private var request: Request? = null
    private var response: Response? = null

    override fun addHeader(name: String, value: String) {
        requestBuilder.addHeader(name, value)
    }

    override fun dispatchAddResumeOffset(etag: String?, offset: Long): Boolean = false

    override fun getInputStream(): InputStream =
        response?.body?.byteStream() ?: throw IOException("Please invoke #execute first!")

    override fun getRequestHeaderFields(): Map<String, List<String>> =
        (request ?: requestBuilder.build()).headers.toMultimap()

    override fun getResponseHeaderFields(): Map<String, List<String>>? = response?.headers?.toMultimap()

    override fun getResponseHeaderField(name: String): String? = response?.header(name)

    override fun setRequestMethod(method: String): Boolean {
        requestBuilder.method(method, null)
        return true
    }

    override fun execute() {
        val built = requestBuilder.build()
        request = built
        response = client.newCall(built).execute()
    }

    override fun getResponseCode(): Int =
        response?.code ?: throw IllegalStateException("Please invoke #execute first!")

    override fun ending() {
        response?.close()
        response = null
    }

    class Creator(builder: OkHttpClient.Builder) : FileDownloadHelper.ConnectionCreator {
        private val client = builder.build()

        override fun create(url: String): FileDownloadConnection = OkHttp3Connection(url, client)
    }
}
