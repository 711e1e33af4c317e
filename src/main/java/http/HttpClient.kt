package http

import android.content.Context
import holder.FragmentHolder
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException

/**
 * Posts cashier requests. When the system property app.server is set (e.g. http://127.0.0.1:8080),
 * it replaces the scheme and host of every URL.
 */
object HttpClient {
    private val client = OkHttpClient()

    /**
     * The response as FragmentHolder(0, headers, body bytes); throws IOException on failure, a status
     * outside 2xx included.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun execute(context: Context?, request: HttpRequest): FragmentHolder? {
        val server = System.getProperty("app.server")
        val url = if (server.isNullOrEmpty()) request.url else request.url.replace(Regex("^https?://[^/]+"), server)
        val builder = Request.Builder().url(url).post(request.body.toRequestBody())
        for ((name, value) in request.headers) builder.header(name, value)
        client.newCall(builder.build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            return FragmentHolder(0, response.headers, response.body?.bytes())
        }
    }
}
