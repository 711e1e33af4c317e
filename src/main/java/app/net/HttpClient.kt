/*
 * Sends every request through one OkHttpClient and serialises the params with Gson. Each answer is
 * posted back to the main looper before a callback runs.
 */
package app.net

import android.os.Handler
import android.os.Looper
import com.dradarix.nuobei.network.HttpCallback
import com.google.gson.Gson
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException

/**
 * Posts params as a JSON body. The system property app.server (e.g. http://127.0.0.1:8765), when
 * set, replaces the scheme and host of the URL. Every answer the server gives below 500 goes to
 * onSuccess with its body, since the callbacks read code and message there (MainCallback logs the
 * user out on 401); a failed call or a 5xx goes to onFailure. Both run on the main thread.
 */
object HttpClient {
    /**
     * One client for all calls, so connections and threads are shared between requests.
     */
    private val client = OkHttpClient()

    fun post(url: String, params: Map<*, *>, callback: HttpCallback) {
        val server = System.getProperty("app.server")
        val target = if (server.isNullOrEmpty()) url else url.replaceFirst(Regex("^\\w+://[^/]+"), server.trimEnd('/'))
        val body = Gson().toJson(params).toRequestBody("application/json; charset=utf-8".toMediaType())
        client.newCall(Request.Builder().url(target).post(body).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Handler(Looper.getMainLooper()).post { callback.onFailure(e.message ?: e.toString()) }
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response even when reading fails; a read error is routed to
                // onFailure, and return leaves onResponse.
                val text = try { response.use { it.body?.string() } } catch (e: IOException) { return onFailure(call, e) }
                Handler(Looper.getMainLooper()).post {
                    // For example, 401 reaches onSuccess with its body, while 503 reaches
                    // onFailure as "HTTP 503".
                    if (response.code < 500) callback.onSuccess(text) else callback.onFailure("HTTP ${response.code}")
                }
            }
        })
    }
}
