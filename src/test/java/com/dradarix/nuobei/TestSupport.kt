/*
 * Gives the tests a local AppServer on a port chosen at each start and the system property that
 * points the app at it. It also offers direct HTTP calls, ready-made users stored in
 * SettingsStore, and a wait that pumps the main looper. startServer must run before post or
 * serverUser, because both use the stored port.
 */
package com.dradarix.nuobei

import android.os.Looper
import app.settings.SettingsStore
import com.dradarix.nuobei.model.UserModel
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import server.AppServer
import java.net.ServerSocket

/** Shared set-up for the tests: the server stand-in on a free local port, users, waiting. */
object TestSupport {
    /**
     * Set by startServer; 0 until then.
     */
    private var port = 0

    /** Starts the app's server stand-in with empty state and points the app at it. */
    fun startServer() {
        // The OS assigns a free port to a throwaway socket, which is closed before AppServer binds
        // that port.
        port = ServerSocket(0).use { it.localPort }
        AppServer.start(port)
        System.setProperty("app.server", "http://127.0.0.1:$port")
    }

    fun stopServer() {
        AppServer.stop()
        System.clearProperty("app.server")
    }

    /** Posts to the server directly, as a second device would; returns the whole answer. */
    fun post(path: String, params: Map<String, Any>): JsonObject {
        val body = SettingsStore.gson.toJson(params).toRequestBody("application/json".toMediaType())
        val request = Request.Builder().url("http://127.0.0.1:$port$path").post(body).build()
        // use closes the response; a response without a body throws at the !!.
        OkHttpClient().newCall(request).execute().use {
            return JsonParser.parseString(it.body!!.string()).asJsonObject
        }
    }

    /** Signs a user in on the server with the given sign-in code and returns its user record. */
    fun serverUser(code: String): UserModel =
        SettingsStore.gson.fromJson(post("/wxLogin", mapOf("token" to code)).get("data"), UserModel::class.java)

    /** Stores [user] as the signed-in user, as login does. */
    fun storeUser(user: UserModel) = SettingsStore.putObject(user, "cur_user_key")

    /** A signed-in user (not known to the server) whose membership ends [msFromNow] from now. */
    fun member(msFromNow: Long): UserModel = UserModel().apply {
        name = "测试用户"
        token = "local-token"
        access = "local-access"
        inviteCode = "AB12CD"
        // A negative msFromNow gives a membership that has already expired.
        vipEnd = System.currentTimeMillis() + msFromNow
    }

    /** Runs the main looper until [condition] holds, for at most five seconds. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        // Sleeps 20 ms between pumps so that work off the main thread, such as network calls, can
        // finish.
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // One last idle and check catches a condition that became true after the final sleep; the
        // assertion fails the test on timeout.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("condition not reached in time", condition())
    }
}
