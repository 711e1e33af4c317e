/*
 * Checks the app's lower-level helpers one at a time under Robolectric, from data encoding and
 * HTTP parsing to payment requests, task queues, coroutines and pooled image resources. Each test
 * builds its own inputs, such as a fake content provider, a local HTTP gateway or an executor that
 * only records tasks, and asserts on results or side effects. A few tests touch global state: the
 * app.server system property, packages installed in the shadow package manager and the static
 * resource pool. The property is cleared again in a finally block.
 */
package com.dradarix.nuobei

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.graphics.Bitmap
import android.content.pm.PackageInfo
import android.database.MatrixCursor
import android.net.Uri
import android.util.Base64
import android.widget.ImageView
import app.task.TaskRunnable
import app.battery.AppUtils
import app.battery.BatteryUtils
import app.cashier.CashierRequestHandler
import app.common.functional.SafeLazy
import app.device.VivoIdHelper
import app.deviceid.IdProvider
import app.deviceid.LockedResource
import app.dispatch.RequestDispatcher
import app.dispatch.RequestQueue
import app.imageload.ImageLoader
import app.json.JsonBodyConverter
import app.refs.ReferenceCleaner
import app.report.ConsentCallback
import app.task.TaskExecutor
import app.util.AppUtils as CoroutineUtils
import com.alipay.sdk.app.PayTask
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.manager.LifecycleListener
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import global.GlobalHolder
import kotlinx.coroutines.CoroutineName
import okio.Buffer
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Collections
import java.util.concurrent.Callable
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume

@RunWith(RobolectricTestRunner::class)
class InternalsTest {
    private val ctx get() = RuntimeEnvironment.getApplication()

    /**
     * Answers every query with one row holding nubia-id in the device_ids_grndid column; all
     * writes do nothing.
     */
    class NubiaProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf("device_ids_grndid")).apply { addRow(arrayOf("nubia-id")) }
        override fun getType(u: Uri): String? = null
        override fun insert(u: Uri, v: ContentValues?): Uri? = null
        override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun gzipRoundTrip() {
        // Both the empty string and a 10,000-character string, 30,000 bytes in UTF-8, must come
        // back unchanged after compression.
        for (s in listOf("", "挪呗".repeat(5000))) {
            val zipped = BatteryUtils.gzipCompress(s.toByteArray())
            assertEquals(s, String(BatteryUtils.gzipDecompress(zipped)))
        }
    }

    @Test
    fun parseHttpDateRules() {
        fun p(s: String) = BatteryUtils.parseHttpDate(s.length, s)
        assertEquals(784111777000L, p("Sun, 06 Nov 1994 08:49:37 GMT"))
        // The older format, with a full day name and a two-digit year, parses to the same instant
        // as the standard format above.
        assertEquals(784111777000L, p("Sunday, 06-Nov-94 08:49:37 GMT"))
        // An impossible day, a string missing its weekday and time, and an unknown month are each
        // rejected with IllegalArgumentException.
        for (bad in listOf("Sun, 31 Nov 1994 08:49:37 GMT", "06 Nov 1994", "Sun, 06 Xyz 1994 08:49:37 GMT")) {
            assertThrows(bad, IllegalArgumentException::class.java) { p(bad) }
        }
    }

    @Test
    fun decodeDataUrl() {
        assertArrayEquals(ByteArray(3), IdProvider.decodeDataUrl("data:image/png;base64,AAAA").readBytes())
        // A missing comma after base64, a missing base64 marker and a non-image type are each
        // rejected.
        for (bad in listOf("data:image/png;base64AAAA", "data:image/png,AAAA", "data:text/plain;base64,AAAA")) {
            assertThrows(IllegalArgumentException::class.java) { IdProvider.decodeDataUrl(bad) }
        }
    }

    @Test
    fun statisticRecords() {
        AppUtils.addStatisticRecord(ctx, "pay", "mac1")
        AppUtils.addStatisticRecord(ctx, "other", "mac2")
        // A record with no mac is still kept, so three entries exist; removing by type then drops
        // both pay records.
        AppUtils.addStatisticRecord(ctx, "pay", null)
        val map = AppUtils.loadStatisticRecord(ctx).map
        assertEquals(3, map.size)
        assertEquals("pay", map["mac1"])
        AppUtils.removeStatisticRecords(ctx, "pay")
        assertEquals(mapOf("mac2" to "other"), AppUtils.loadStatisticRecord(ctx).map)
        // The report's upload clears the record only when the gateway answers 2xx.
        var status = 500
        val gateway = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // The handler answers with whatever status the variable holds at that moment and sends
            // no body, so the test can switch the status between calls.
            createContext("/") { it.sendResponseHeaders(status, -1); it.close() }
            start()
        }
        System.setProperty("app.server", "http://127.0.0.1:${gateway.address.port}")
        try {
            // With a 500 answer the upload reports false and the record stays; once the gateway
            // answers 200, it reports true and the record is gone.
            assertFalse(BatteryUtils.clearIfPresent(ctx, "other"))
            assertEquals(mapOf("mac2" to "other"), AppUtils.loadStatisticRecord(ctx).map)
            status = 200
            assertTrue(BatteryUtils.clearIfPresent(ctx, "other"))
            assertTrue(AppUtils.loadStatisticRecord(ctx).map.isEmpty())
        } finally {
            gateway.stop(0)
            System.clearProperty("app.server")
        }
    }

    @Test
    fun paymentSdkDeviceIdAndContext() {
        val id = GlobalHolder.getInstance().getUtdid()
        assertEquals(id, BatteryUtils.getCachedStringLong(null, ctx))
        // The cached id is returned in place of the callable's result, so "other" never comes
        // back.
        val cached = TaskExecutor.execute(1, 1, TimeUnit.DAYS, VivoIdHelper(24), Callable { "other" }, true, 1, TimeUnit.SECONDS, null, false)
        assertEquals(id, cached)
        // A request without a request context uses the application context kept when payment starts.
        PayTask(Robolectric.buildActivity(Activity::class.java).get())
        shadowOf(ctx.packageManager).installPackage(PackageInfo().apply { packageName = "com.eg.android.AlipayGphone" })
        val packed = CashierRequestHandler(1).packRequest(null, HashMap<String, String>(), HashMap<String, String>())
        // ap_req is a JSON string nested inside the biz object, so it has to be parsed a second
        // time.
        val apReq = JSONObject(JSONObject(packed).getJSONObject("biz").getString("ap_req"))
        assertTrue(apReq.getString("u_fu").endsWith("|" + ctx.packageName))
        assertEquals("true", apReq.getString("u_lk"))
    }

    @Test
    fun makerIdFromContentProvider() {
        assertNull(IdProvider(22).a(ctx))
        // Registering the provider under this authority is what lets the second lookup return its
        // id.
        Robolectric.setupContentProvider(NubiaProvider::class.java, "cn.nubia.provider.deviceid.dataid")
        assertEquals("nubia-id", IdProvider(22).a(ctx))
    }

    @Test
    fun certificatePin() {
        val der = Base64.decode(CERT, 0)
        val cert = CertificateFactory.getInstance("X.509").generateCertificate(der.inputStream()) as X509Certificate
        assertEquals("sha256/dK3U4t05o/N1nML7DWNPCx7uczoL6va2APxRSHWvz0E=", AppUtils.computeSha256Pin(cert))
    }

    @Test
    fun jsonBodyConverter() {
        val gson = Gson()
        val body = JsonBodyConverter(gson, gson.getAdapter(Map::class.java)).convert(mapOf("名" to "挪呗"))
        assertEquals("application/json; charset=UTF-8", body.contentType().toString())
        assertEquals("{\"名\":\"挪呗\"}", Buffer().also { body.writeTo(it) }.readUtf8())
    }

    @Test
    fun imageLoadsThroughGlide() {
        val file = File(ctx.cacheDir, "p.png")
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Laying the view out at 40 by 40 gives Glide a target size; without one it would wait for
        // layout before loading.
        val view = ImageView(ctx).apply { layout(0, 0, 40, 40) }
        // An empty path leaves the view without a drawable, while the file path loads
        // asynchronously and is awaited below.
        ImageLoader.loadImage(ctx, "", view)
        assertNull(view.drawable)
        ImageLoader.loadImage(ctx, file.path, view)
        TestSupport.waitFor { view.drawable != null }
    }

    @Test
    fun safeLazyRetriesAfterFailureThenCaches() {
        var runs = 0
        // The first call throws, and every later call returns v followed by the run count.
        val lazy = SafeLazy { if (++runs == 1) error("first") else "v$runs" }
        assertThrows(IllegalStateException::class.java) { lazy.value }
        // A failed run leaves the value unset, so the next read runs the initializer again and
        // caches v2; runs then stays at 2.
        assertFalse(lazy.isInitialized())
        assertEquals("v2", lazy.value)
        assertEquals("v2", lazy.value)
        assertEquals(2, runs)
    }

    @Test
    fun taskRunnerRunsTasksInOrderAndHandsOnAfterFailure() {
        val workers = mutableListOf<Runnable>()
        // execute only records each runnable, so the test decides when a worker runs.
        val executor = object : ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, LinkedBlockingQueue()) {
            override fun execute(r: Runnable) { workers += r }
        }
        val queue = RequestQueue(RequestDispatcher(ConsentCallback(0, executor)), "q")
        val ran = mutableListOf<String>()
        for (name in listOf("a", "b", "boom", "c")) queue.schedule(name) { check(name != "boom"); ran += name }
        // The first worker runs a and b and then throws on boom. By then a second worker has been
        // handed to the executor, and it runs c.
        assertThrows(IllegalStateException::class.java) { workers[0].run() }
        assertEquals(listOf("a", "b"), ran)
        assertEquals(2, workers.size)
        workers.last().run()
        assertEquals(listOf("a", "b", "c"), ran)
        // On a real pool one worker still takes a queue's tasks one after another, in order.
        val pool = ThreadPoolExecutor(4, 4, 0, TimeUnit.SECONDS, LinkedBlockingQueue())
        val real = RequestQueue(RequestDispatcher(ConsentCallback(0, pool)), "r")
        val order = Collections.synchronizedList(mutableListOf<Int>())
        val active = AtomicInteger()
        var overlapped = false
        for (i in 1..5) real.schedule("t$i") {
            if (active.incrementAndGet() > 1) overlapped = true
            Thread.sleep(20)
            order += i
            active.decrementAndGet()
        }
        // Shutdown still lets queued tasks finish, and awaiting termination makes sure all five
        // ran before order and overlap are checked.
        pool.shutdown()
        assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS))
        assertEquals(listOf(1, 2, 3, 4, 5), order)
        assertFalse(overlapped)
    }

    @Test
    fun referenceCleanerThreadEndsWhenInterrupted() {
        // The daemon flag keeps a thread that fails to end from holding the JVM open, and the
        // short sleep lets it start waiting before the interrupt.
        val thread = Thread(TaskRunnable(3, ReferenceCleaner())).apply { isDaemon = true; start() }
        Thread.sleep(50)
        thread.interrupt()
        thread.join(2000)
        assertFalse(thread.isAlive)
    }

    @Test
    fun coroutineHelperResumesCompletionWithResultOrFailure() {
        var outcome: Result<Any?>? = null
        @Suppress("UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS")
        fun block(f: (Any?, Continuation<Any?>?) -> Any?) = f as kotlin.jvm.functions.Function2<*, Continuation<Any?>?, Any?>
        val plain = Continuation<Any?>(EmptyCoroutineContext) { outcome = it }
        // A block that returns 42 completes the continuation with a success of 42.
        CoroutineUtils.createCoroutineFromFunction(null, plain, block { _, _ -> 42 }).resume(Unit)
        assertEquals(42, outcome!!.getOrNull())
        val named = Continuation<Any?>(CoroutineName("n")) { outcome = it }
        // A throwing block completes it with the failure, here under a named context rather than
        // an empty one.
        CoroutineUtils.createCoroutineFromFunction(null, named, block { _, _ -> error("bad") }).resume(Unit)
        assertEquals("bad", outcome!!.exceptionOrNull()?.message)
    }

    @Test
    fun lockedResourceRecyclesOnUnlockAndLifecycleStartsListeners() {
        var recycles = 0
        val res = object : Resource<String> {
            override fun getResourceClass() = String::class.java
            override fun get() = "r"
            override fun getSize() = 1
            override fun recycle() { recycles++ }
        }
        val lr = (LockedResource.POOL.acquire() as LockedResource).apply { resource = res; locked = true }
        // Recycling while locked must not reach the wrapped resource; only unlock recycles it, and
        // only once.
        lr.recycle()
        assertEquals(0, recycles)
        lr.unlock()
        assertEquals(1, recycles)
        assertNull(lr.resource)
        // Unlock also returns the wrapper to the pool, so the next acquire hands back the same
        // instance.
        assertSame(lr, LockedResource.POOL.acquire())
        val events = mutableListOf<String>()
        // Adding a listener calls onStart at once, with no stop or destroy.
        IdProvider(0).addListener(object : LifecycleListener {
            override fun onStart() { events += "start" }
            override fun onStop() { events += "stop" }
            override fun onDestroy() { events += "destroy" }
        })
        assertEquals(listOf("start"), events)
    }

    companion object {
        /**
         * A base64 DER certificate that certificatePin parses and pins.
         */
        const val CERT = "MIIBbTCCAROgAwIBAgIUYEsT41dr+0FYwNCW1FZxZ/BQvWwwCgYIKoZIzj0EAwIwDDEKMAgGA1UEAwwBYTAeFw0yNjEyMTYwNzM2NDdaFw0yNjEyMTcwNzM2NDdaMAwxCjAIBgNVBAMMAWEwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAARtK5hZSILyuOjvrLRMmXw0yX9ljBPwAMAwUNtrN5/z8oightbRocCKmWkADxB0JnppajWnw5iAmT4xh2UZ/82Qo1MwUTAdBgNVHQ4EFgQUo8UIuPBDieZtT1aDWxb+hjHkQK0wHwYDVR0jBBgwFoAUo8UIuPBDieZtT1aDWxb+hjHkQK0wDwYDVR0TAQH/BAUwAwEB/zAKBggqhkjOPQQDAgNIADBFAiBJHf2ypzVfvW7pXcanQu03d3m3gaH7DTqYTLL3uz2FRQIhAL7ge93zGElV5SaHoupld3nYXLR0/FQ05ZSvpNRmu2qK"
    }
}
