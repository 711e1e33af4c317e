/*
 * Provides static helpers around a battery-optimization guide. Statistic records are stored
 * through AppUtils and reported on a background ActionRunnable thread, then removed once a
 * CashierRequestHandler request returns a result. The object also gzip-compresses and decompresses
 * byte arrays in memory, fetches a cached string through TaskExecutor, and parses date text into
 * epoch milliseconds by splitting it into tokens and matching each against DatePatterns.
 * getGuideInfo and openBatterySettings branch on the same DeviceUtils flags in the same order, so
 * the instructions shown fit the settings screen that is opened. report and clearIfPresent share
 * the class-object lock, so storing and removing records never overlap.
 */
package app.battery

import app.cashier.CashierRequestHandler
import app.common.CloseableUtils
import app.config.SdkConfig
import app.date.DatePatterns
import app.device.VivoIdHelper
import app.report.ActionRunnable
import session.RequestContext
import app.task.ContextTask
import app.task.RequestTask
import app.task.TaskExecutor
import app.time.TimeZoneConstants
import com.dradarix.nuobei.R
import com.dradarix.nuobei.model.GuideInfo
import com.dradarix.nuobei.utils.DeviceUtils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.text.TextUtils

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

object BatteryUtils {
    @Volatile @JvmField var cachedKey: String? = null
    @Volatile @JvmField var cachedValue: String? = null

    @Synchronized
    fun report(context: Context?, reportSource: ReportSource?, rawKey: String?, recordValue: String?) {

        // A null context, source or raw key makes the call a silent no-op; a null recordValue is
        // still passed through.
        if (context != null && reportSource != null && rawKey != null) {
            val recordKey: String = reportSource.toRecordKey(rawKey)
            synchronized(BatteryUtils::class.java) {
                // An empty record key skips storing, but the reporting thread below is still
                // started with it.
                if (!TextUtils.isEmpty(recordKey)) {
                    AppUtils.addStatisticRecord(context, recordKey, recordValue)
                }
                // A new thread per call keeps the caller from blocking; only starting it happens
                // under the lock, not the work it does.
                Thread(
                    ActionRunnable(
                        6,
                        recordKey,
                        context
                    )
                ).start()
            }
        }
    }

    /** 发送请求；结果非空时移除该 key 的统计记录 */
    @JvmStatic
    fun clearIfPresent(context: Context, key: String): Boolean {
        // This is the same class-object lock report takes, so a removal cannot run between report
        // storing a record and starting its thread.
        synchronized(BatteryUtils::class.java) {
            // 1. 获取请求处理器
            val requestHandler = if (SdkConfig.getInstance().primaryHandlerEnabled) {
                CashierRequestHandler(3)
            } else {
                CashierRequestHandler(4)
            }

            // 2. 发送请求并检查结果
            try {
                // Any non-null result counts as success, whatever its content.
                val result = requestHandler.sendRequest(null, context, key)
                if (result != null) {
                    // 3. 成功时移除记录
                    AppUtils.removeStatisticRecords(context, key)
                    // Records are removed only after a non-null result, so a null result or an
                    // exception leaves them for a later call.
                    return true
                }
            } catch (e: Throwable) {
                // Catching Throwable means errors as well as exceptions are reported here instead
                // of propagating, and the method returns false.
                CloseableUtils.report(e) // 统一异常处理
            }
            return false
        }
    }

    /**
     * Compresses the given byte array using GZIP.
     *
     * @param byteData The data to compress.
     * @return The compressed byte array.
     * @throws IOException If any I/O error occurs.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun gzipCompress(byteData: ByteArray): ByteArray {
        var result: ByteArray
        val bais = ByteArrayInputStream(byteData)
        val baos = ByteArrayOutputStream()
        var gos: GZIPOutputStream? = null
        try {
            // Constructing the stream writes the gzip header into baos at once.
            gos = GZIPOutputStream(baos)

            // Input is copied in 4096-byte chunks until read returns -1; an empty array yields a
            // stream holding only header and trailer.
            val buffer = ByteArray(4096)
            var n: Int
            while (bais.read(buffer).also { n = it } != -1) {
                gos.write(buffer, 0, n)
            }

            gos.flush()
            // finish writes the remaining compressed output and the gzip trailer; reading baos
            // before it would give a truncated stream.
            gos.finish()
            result = baos.toByteArray()
            return result
        } finally {
            // 安全关闭流（忽略异常，但进行 null 检查）
            try {
                // Close failures are swallowed so they cannot replace the return value or an
                // exception already in flight.
                baos.close()
            } catch (e: Exception) {

            }
            try {
                gos?.close()
            } catch (e: Exception) {

            }
            try {
                bais.close()
            } catch (e: Exception) {

            }
        }
    }

    /**
     * Decompresses the given byte array using GZIP.
     *
     * @param byteData The data to decompress.
     * @return The decompressed byte array.
     * @throws IOException If any I/O error occurs.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun gzipDecompress(byteData: ByteArray): ByteArray {
        var result: ByteArray
        val bais = ByteArrayInputStream(byteData)
        var gzipInputStream: GZIPInputStream? = null
        var out: ByteArrayOutputStream? = null
        try {
            // The constructor reads and checks the gzip header, so empty or non-gzip input throws
            // an IOException here, before any output buffer exists.
            gzipInputStream = GZIPInputStream(bais)

            val buffer = ByteArray(4096)
            out = ByteArrayOutputStream()

            var n: Int
            // Each read inflates up to 4096 bytes and -1 marks the end; a corrupt body throws
            // partway through the loop.
            while (gzipInputStream.read(buffer, 0, buffer.size).also { n = it } != -1) {
                out.write(buffer, 0, n)
            }

            out.flush()
            // The whole decompressed payload is held in memory at once.
            result = out.toByteArray()
            return result
        } finally {
            // 安全关闭流（忽略异常，但进行 null 检查）
            try {
                out?.close()
            } catch (e: Exception) {

            }
            try {
                gzipInputStream?.close()
            } catch (e: Exception) {

            }
            try {
                bais.close()
            } catch (e: Exception) {

            }
        }
    }

    /**
     * 获取缓存字符串
     *
     * @param requestContext 请求上下文
     * @param context Android上下文
     * @return 缓存字符串，如果未启用缓存则返回空字符串
     */
    @JvmStatic
    fun getCachedString(requestContext: RequestContext?, context: Context?): String? {
        // With caching off the result is an empty string, not null, so callers can tell the
        // disabled case from a null task result.
        return if (SdkConfig.getInstance().cacheEnabled) {
            // Compared with getCachedStringLong this passes 1 instead of 3, VivoIdHelper(22), a
            // ContextTask, a 200-millisecond rather than 3-second duration and true as the last
            // flag; the cast throws ClassCastException on a non-String result.
            TaskExecutor.execute(
                1,
                1L,
                TimeUnit.DAYS,
                VivoIdHelper(22),
                ContextTask(context?.applicationContext),
                true,
                200L,
                TimeUnit.MILLISECONDS,
                requestContext,
                true
            ) as String?
        } else {
            ""
        }
    }

    /**
     * 获取缓存字符串（较长的等待时间）
     *
     * @param requestContext 请求上下文
     * @param context Android上下文
     * @return 缓存字符串
     */
    fun getCachedStringLong(requestContext: RequestContext?, context: Context?): String? {
        // Unlike getCachedString this ignores cacheEnabled and lacks @JvmStatic, so Java callers
        // reach it through BatteryUtils.INSTANCE.
        return TaskExecutor.execute(
            3,
            1L,
            TimeUnit.DAYS,
            VivoIdHelper(24),
            RequestTask(requestContext, context?.applicationContext),
            true,
            3L,
            TimeUnit.SECONDS,
            requestContext,
            false
        ) as String?
    }

    // 辅助函数：将值夹在范围内
    @Suppress("NOTHING_TO_INLINE")
    inline fun Long.clampLong(minValue: Long, maxValue: Long): Long {
        // An inverted range is rejected first; for example 5L.clampLong(0, 3) returns 3 and
        // (-2L).clampLong(0, 3) returns 0.
        if (minValue > maxValue) {
            throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maxValue is less than minimum $minValue.")
        }
        return if (this < minValue) minValue else if (this > maxValue) maxValue else this
    }

    /**
     * Returns the index of the first date character in [startIndex, endIndex),
     * or of the first delimiter when [invert] is true; [endIndex] if there is none.
     */
    @Suppress("NOTHING_TO_INLINE")
    inline fun String.indexOfDelimiter(startIndex: Int, endIndex: Int, invert: Boolean): Int {
        // A date character is a letter, digit, colon, control character other than tab, or any
        // char at 0x7f or above; on "Nov 1994", a search from 0 with invert false returns 0, and
        // from 1 with invert true returns 3.
        for (i in startIndex until endIndex) {
            val c = this[i]
            if (
                (c.code < 0x20 && c != '\t' ||
                        c.code >= 0x7f ||
                        c in '0'..'9' ||
                        c in 'a'..'z' ||
                        c in 'A'..'Z' ||
                        c == ':') == !invert
            ) {
                return i
            }
        }
        return endIndex
    }

    // 扩展函数：修改步长并返回新的范围
    fun IntRange.withStep(newStep: Int): IntProgression {
        // The step sign follows the receiver's direction; fromClosedRange trims last to the final
        // reachable value, so (1..10).withStep(4) yields 1, 5, 9.
        if (newStep <= 0) {
            throw IllegalArgumentException("Step must be positive, was: $newStep.")
        }
        val actualStep = if (step > 0) newStep else -newStep
        return IntProgression.fromClosedRange(first, last, actualStep)
    }

    // 辅助函数：创建 [start until endExclusive] 范围
    @Suppress("NOTHING_TO_INLINE")
    inline fun createRange(start: Int, endExclusive: Int): IntRange {
        // Reducing Int.MIN_VALUE by one would wrap to Int.MAX_VALUE, so it maps to the empty
        // range; otherwise createRange(2, 5) is 2..4 and start >= endExclusive gives an empty
        // range.
        return if (endExclusive <= Int.MIN_VALUE) {
            IntRange.EMPTY
        } else {
            IntRange(start, endExclusive - 1)
        }
    }

    /**
     * Only input[0, limit) is scanned, so limit must not exceed the string length; each field is
     * set at most once, and a field still missing after the scan fails a require with
     * IllegalArgumentException.
     */
    fun parseHttpDate(limit: Int, input: String): Long {
        var year = -1;
        var month = -1;
        var dayOfMonth = -1;
        var hour = -1;
        var minute = -1;
        var second = -1;
        val headers = input

        val matcher = DatePatterns.TIME_PATTERN.matcher(headers);
        // Spaces, commas and other non-date characters only separate tokens; pos starts at the
        // first date character.
        var pos = headers.indexOfDelimiter(startIndex = 0, endIndex = limit, invert = false);

        while (pos < limit) {
            // end is the first delimiter after pos, or limit, so the current token is headers[pos,
            // end).
            val end = headers.indexOfDelimiter(startIndex = pos + 1, endIndex = limit, invert = true);
            // Restricting the region makes matches() require a pattern to cover the whole token.
            matcher.region(pos, end);

            // Patterns are tried as time, day, month, year, and filled fields are skipped, so a
            // token fitting several patterns goes to the first unfilled one in that order.
            if (hour == -1 && matcher.usePattern(DatePatterns.TIME_PATTERN).matches()) {
                // hh:mm:ss
                hour = matcher.group(1).toInt();
                minute = matcher.group(2).toInt();
                second = matcher.group(3).toInt();
            } else if (dayOfMonth == -1 && matcher.usePattern(DatePatterns.DAY_OF_MONTH_PATTERN).matches()) {
                // Day of month
                dayOfMonth = matcher.group(1).toInt();
            } else if (month == -1 && matcher.usePattern(DatePatterns.MONTH_PATTERN).matches()) {
                // Month: position of the match within the pattern text, divided by 4
                month = DatePatterns.MONTH_PATTERN.pattern()
                    .indexOf(matcher.group(1).lowercase(Locale.US)) / 4;
            } else if (year == -1 && matcher.usePattern(DatePatterns.YEAR_PATTERN).matches()) {
                // Year
                year = matcher.group(1).toInt();
            }

            // When end equals limit the search starts past limit, its empty loop returns limit,
            // and the scan stops.
            pos = headers.indexOfDelimiter(startIndex = end + 1, endIndex = limit, invert = false);
        }

        // Two-digit years are widened: 94 becomes 1994 and 05 becomes 2005; a year raised to 1970
        // or later cannot match the next check.
        if (year in 70..99) {
            year += 1900;
        }

        if (year in 0..69) {
            year += 2000;
        }

        // An unset field stays -1 and fails here; a year such as 100, which neither widening step
        // touches, is rejected by the 1601 check.
        require(dayOfMonth in 1..31);
        require(month != -1);
        require(year >= 1601);

        // Seconds are limited to 0..59, so a value of 60 is rejected.
        require(hour in 0..23);
        require(minute in 0..59);
        require(second in 0..59);

        // Fields are read in TimeZoneConstants.TIME_ZONE rather than the device's default zone.
        val calendar = GregorianCalendar(TimeZoneConstants.TIME_ZONE)

        // A non-lenient calendar makes getTimeInMillis throw IllegalArgumentException for an
        // impossible date such as day 31 of a 30-day month instead of rolling it over.
        calendar.setLenient(false);
        calendar.set(Calendar.YEAR, year);
        // Calendar.MONTH is zero-based, so the parsed month is reduced by one.
        calendar.set(Calendar.MONTH, month - 1)
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        calendar.set(Calendar.HOUR_OF_DAY, hour)
        calendar.set(Calendar.MINUTE, minute)
        calendar.set(Calendar.SECOND, second)
        // The calendar starts at the current time, so milliseconds must be cleared or they would
        // leak into the result.
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.getTimeInMillis()
    }

    /**
     * The first true flag wins, in the same order as openBatterySettings; multi-step guides pair
     * each instruction with a drawable, while the last two branches pass one text and 0 as the
     * image.
     */
    fun getGuideInfo(context: Context): GuideInfo {
        return when {
            DeviceUtils.isXiaoMi -> {
                // Without either sub-flag the app's detail page is opened and two steps follow;
                // with one, the general settings screen opens, so two extra steps lead to the app
                // first.
                if (!DeviceUtils.isRedMi && !DeviceUtils.isPOCO) {
                    // From SDK level 35 the step naming the power option uses different text and
                    // image; the final step is identical.
                    if (DeviceUtils.sdkVersion >= 35) {
                        GuideInfo(
                            "第一步：请点击页面中的“电量消耗”选项", R.drawable.redmi_a1,
                            "第二步：请选择页面中的“无限制”选项", R.drawable.redmi_a2
                        )
                    } else {
                        GuideInfo(
                            "第一步：请点击页面中的“省点策略”选项", R.drawable.redmi_or_poco_a1,
                            "第二步：请选择页面中的“无限制”选项", R.drawable.redmi_a2
                        )
                    }
                } else {
                    if (DeviceUtils.sdkVersion >= 35) {
                        GuideInfo(
                            "第一步：到系统设置页，选择“应用设置”选项", R.drawable.xiaomi_b1,
                            "第二步：在列表中找到“沪喵”，并点击进入", R.drawable.xiaomi_b2,
                            "第三步：请点击页面中的“电量消耗”选项", R.drawable.redmi_a1,
                            "第四步：请选择页面中的“无限制”选项", R.drawable.redmi_a2
                        )
                    } else {
                        GuideInfo(
                            "第一步：到系统设置页，选择“应用设置”选项", R.drawable.xiaomi_b1,
                            "第二步：在列表中找到“沪喵”，并点击进入", R.drawable.xiaomi_b2,
                            "第三步：请点击页面中的“省点策略”选项", R.drawable.redmi_or_poco_a1,
                            "第四步：请选择页面中的“无限制”选项", R.drawable.redmi_a2
                        )
                    }
                }
            }
            DeviceUtils.isOppo(context) -> {
                GuideInfo(
                    "第一步：请点击页面中的“耗电管理”选项", R.drawable.oppo_a,
                    "第二步：请将“耗电管理页面”中的所有开关全部打开", R.drawable.oppo_b
                )
            }
            DeviceUtils.isViVo -> {
                // Level 31 and below get one combined step; newer levels split it into two.
                if (DeviceUtils.sdkVersion <= 31) {
                    GuideInfo(
                        "打开电池优化列表页，找到“沪喵”并点击；选择弹窗中的“不允许”，并确定", R.drawable.vivo_a1
                    )
                } else {
                    GuideInfo(
                        "第一步：打开电池优化列表页，找到“沪喵”并点击", R.drawable.vivo_a2_android_12,
                        "第二步：选择页面中的“允许后台高耗电”选项", R.drawable.huawei_or_vivo_b2_android_12
                    )
                }
            }
            // Both flags share one guide, matching their shared branch in openBatterySettings.
            DeviceUtils.isHuaWei || DeviceUtils.isHonor -> {
                GuideInfo(
                    "第一步：打开电池优化列表页；点击下拉菜单，选择所有应用", R.drawable.huawei_or_vivo_a1,
                    "第二步：找到“沪喵”并点击；选择弹窗中的“不允许”，并确定", R.drawable.huawei_or_vivo_a2
                )
            }
            // This flag has no branch in openBatterySettings, so the general settings screen
            // opens, where these text-only steps begin.
            DeviceUtils.isSamsung -> {
                GuideInfo(
                    "1. 进入“设置”；\"\n" +
                            "2. 搜索“自动运行”或者“启动”；\"\n" +
                            "3. 找到“自启动”或者“自动运行应用程序”；\"\n" +
                            "4. 找到“沪喵”app并打开开关",
                    0
                )
            }
            else -> {
                // Unmatched devices get generic text steps, paired with the general settings
                // screen opened by openBatterySettings.
                GuideInfo(
                    "1. 进入“设置”；\"\n" +
                            "2. 点击“电池电量”；\"\n" +
                            "3. 点击“应用管理”；\"\n" +
                            "4. 下滑列表找到“沪喵”；\"\n" +
                            "5. 选择无限制或者允许后台高耗电",
                    0
                )
            }
        }
    }

    /**
     * startActivity is called with no new-task flag and no catch, so the context must be an
     * Activity, and a missing handler raises ActivityNotFoundException.
     */
    fun openBatterySettings(context: Context) {
        when {
            DeviceUtils.isXiaoMi -> {
                if (DeviceUtils.isRedMi || DeviceUtils.isPOCO) {
                    val intent = Intent(Settings.ACTION_SETTINGS)
                    context.startActivity(intent)
                } else {
                    val intent = Intent()
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    // The package URI names this app, which the details-settings action needs to
                    // open its page.
                    intent.data = Uri.fromParts("package", context.packageName, null)
                    context.startActivity(intent)
                }
            }
            DeviceUtils.isOppo(context) -> {
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.data = Uri.fromParts("package", context.packageName, null)
                context.startActivity(intent)
            }
            DeviceUtils.isViVo -> {
                val intent = Intent()
                // This action opens the system battery-optimization list, which the guide's first
                // step starts from.
                intent.action = Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS
                context.startActivity(intent)
            }
            DeviceUtils.isHuaWei || DeviceUtils.isHonor -> {
                val intent = Intent()
                intent.action = Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS
                context.startActivity(intent)
            }
            else -> {
                val intent = Intent(Settings.ACTION_SETTINGS)
                context.startActivity(intent)
            }
        }
    }


}
