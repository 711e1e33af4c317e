package com.dradarix.nuobei

import android.content.ContentProvider
import android.content.ContentValues
import android.graphics.Bitmap
import android.database.MatrixCursor
import android.net.Uri
import android.util.Base64
import android.widget.ImageView
import app.battery.AppUtils
import app.battery.BatteryUtils
import app.common.functional.SafeLazy
import app.deviceid.IdProvider
import app.deviceid.LockedResource
import app.dispatch.RequestDispatcher
import app.dispatch.RequestQueue
import app.imageload.ImageLoader
import app.json.JsonBodyConverter
import app.report.ConsentCallback
import app.util.AppUtils as CoroutineUtils
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.manager.LifecycleListener
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineName
import okio.Buffer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume

@RunWith(RobolectricTestRunner::class)
class InternalsTest {
    private val ctx get() = RuntimeEnvironment.getApplication()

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
        for (s in listOf("", "挪呗".repeat(5000))) {
            val zipped = BatteryUtils.gzipCompress(s.toByteArray())
            assertEquals(s, String(BatteryUtils.gzipDecompress(zipped)))
        }
    }

    @Test
    fun parseHttpDateRules() {
        fun p(s: String) = BatteryUtils.parseHttpDate(s.length, s)
        assertEquals(784111777000L, p("Sun, 06 Nov 1994 08:49:37 GMT"))
        assertEquals(784111777000L, p("Sunday, 06-Nov-94 08:49:37 GMT"))
        for (bad in listOf("Sun, 31 Nov 1994 08:49:37 GMT", "06 Nov 1994", "Sun, 06 Xyz 1994 08:49:37 GMT")) {
            assertThrows(bad, IllegalArgumentException::class.java) { p(bad) }
        }
    }

    @Test
    fun decodeDataUrl() {
        assertArrayEquals(ByteArray(3), IdProvider.decodeDataUrl("data:image/png;base64,AAAA").readBytes())
        for (bad in listOf("data:image/png;base64AAAA", "data:image/png,AAAA", "data:text/plain;base64,AAAA")) {
            assertThrows(IllegalArgumentException::class.java) { IdProvider.decodeDataUrl(bad) }
        }
    }

    @Test
    fun statisticRecords() {
        AppUtils.addStatisticRecord(ctx, "pay", "mac1")
        AppUtils.addStatisticRecord(ctx, "other", "mac2")
        AppUtils.addStatisticRecord(ctx, "pay", null)
        val map = AppUtils.loadStatisticRecord(ctx).map
        assertEquals(3, map.size)
        assertEquals("pay", map["mac1"])
        AppUtils.removeStatisticRecords(ctx, "pay")
        assertEquals(mapOf("mac2" to "other"), AppUtils.loadStatisticRecord(ctx).map)
    }

    @Test
    fun makerIdFromContentProvider() {
        assertNull(IdProvider(22).a(ctx))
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
        val view = ImageView(ctx).apply { layout(0, 0, 40, 40) }
        ImageLoader.loadImage(ctx, "", view)
        assertNull(view.drawable)
        ImageLoader.loadImage(ctx, file.path, view)
        TestSupport.waitFor { view.drawable != null }
    }

    @Test
    fun safeLazyRetriesAfterFailureThenCaches() {
        var runs = 0
        val lazy = SafeLazy { if (++runs == 1) error("first") else "v$runs" }
        assertThrows(IllegalStateException::class.java) { lazy.value }
        assertFalse(lazy.isInitialized())
        assertEquals("v2", lazy.value)
        assertEquals("v2", lazy.value)
        assertEquals(2, runs)
    }

    @Test
    fun taskRunnerRunsTasksInOrderAndHandsOnAfterFailure() {
        val workers = mutableListOf<Runnable>()
        val executor = object : ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, LinkedBlockingQueue()) {
            override fun execute(r: Runnable) { workers += r }
        }
        val queue = RequestQueue(RequestDispatcher(ConsentCallback(0, executor)), "q")
        val ran = mutableListOf<String>()
        for (name in listOf("a", "b", "boom", "c")) queue.schedule(name) { check(name != "boom"); ran += name }
        assertThrows(IllegalStateException::class.java) { workers[0].run() }
        assertEquals(listOf("a", "b"), ran)
        assertEquals(5, workers.size)
        workers.last().run()
        assertEquals(listOf("a", "b", "c"), ran)
    }

    @Test
    fun coroutineHelperResumesCompletionWithResultOrFailure() {
        var outcome: Result<Any?>? = null
        @Suppress("UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS")
        fun block(f: (Any?, Continuation<Any?>?) -> Any?) = f as kotlin.jvm.functions.Function2<*, Continuation<Any?>?, Any?>
        val plain = Continuation<Any?>(EmptyCoroutineContext) { outcome = it }
        CoroutineUtils.createCoroutineFromFunction(null, plain, block { _, _ -> 42 }).resume(Unit)
        assertEquals(42, outcome!!.getOrNull())
        val named = Continuation<Any?>(CoroutineName("n")) { outcome = it }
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
        lr.recycle()
        assertEquals(0, recycles)
        lr.unlock()
        assertEquals(1, recycles)
        assertNull(lr.resource)
        assertSame(lr, LockedResource.POOL.acquire())
        val events = mutableListOf<String>()
        IdProvider(0).addListener(object : LifecycleListener {
            override fun onStart() { events += "start" }
            override fun onStop() { events += "stop" }
            override fun onDestroy() { events += "destroy" }
        })
        assertEquals(listOf("start"), events)
    }

    companion object {
        const val CERT = "MIIBbTCCAROgAwIBAgIUYEsT41dr+0FYwNCW1FZxZ/BQvWwwCgYIKoZIzj0EAwIwDDEKMAgGA1UEAwwBYTAeFw0yNjEyMTYwNzM2NDdaFw0yNjEyMTcwNzM2NDdaMAwxCjAIBgNVBAMMAWEwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAARtK5hZSILyuOjvrLRMmXw0yX9ljBPwAMAwUNtrN5/z8oightbRocCKmWkADxB0JnppajWnw5iAmT4xh2UZ/82Qo1MwUTAdBgNVHQ4EFgQUo8UIuPBDieZtT1aDWxb+hjHkQK0wHwYDVR0jBBgwFoAUo8UIuPBDieZtT1aDWxb+hjHkQK0wDwYDVR0TAQH/BAUwAwEB/zAKBggqhkjOPQQDAgNIADBFAiBJHf2ypzVfvW7pXcanQu03d3m3gaH7DTqYTLL3uz2FRQIhAL7ge93zGElV5SaHoupld3nYXLR0/FQ05ZSvpNRmu2qK"
    }
}
