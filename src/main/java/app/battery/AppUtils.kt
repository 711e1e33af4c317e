/*
 * Keeps a small key-to-name statistics map in preferences and also provides several unrelated
 * helpers: reading a system property, building a certificate pin, showing a permission dialog and
 * validating names. The four record methods share one path: loadStatisticRecord deserializes the
 * stored string into a StorageMap, the caller edits its map, and saveStatisticRecord serializes
 * the whole map back under the same key. They are all synchronized on this object, so one process
 * cannot interleave these read-modify-write steps. Failures are passed to CloseableUtils.report
 * instead of being thrown to the caller.
 */
package app.battery

import app.common.CloseableUtils
import app.bytes.Base64Alphabet
import okio.ByteString.Companion.toByteString
import app.checks.RangeChecks
import android.content.Context
import android.text.TextUtils
import com.dradarix.nuobei.view.dialog.ConfirmDialog.ConfirmDialogListener
import app.core.AppInstance
import com.dradarix.nuobei.view.dialog.ConfirmDialog
import app.prefs.PrefsStore
import app.record.StorageMap
import java.lang.ref.WeakReference
import java.lang.reflect.InvocationTargetException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.cert.X509Certificate
import java.util.ArrayList
import java.util.UUID

/**
 * Description: 应用工具类
 */
object AppUtils {
    @JvmField
    var instance: AppInstance? = null
    @JvmField
    var contextRef: WeakReference<Context>? = null
    @JvmField
    var enabled = false

    /**
     * Returns the property's value, or an empty string if the hidden class or its method cannot be
     * reached or invoked, so callers never get an exception from here.
     */
    @JvmStatic
    fun getSystemProperty(propName: String?): String? {
        var value: String?
        try {
            val cSystemProperties = Class.forName("android.os.SystemProperties")
            value = try {
                val get = cSystemProperties.getMethod("get", String::class.java, String::class.java)
                // The receiver is ignored because the method is static; the second argument is the
                // default returned when the property is unset.
                get.invoke(cSystemProperties, propName, "") as String?
            } catch (e: Exception) {
                ""
            }
        } catch (e: ClassNotFoundException) {
            value = ""
        }

        return value
    }

    /**
     * An empty stored string, a missing one, or any failure while parsing it yields a fresh
     * StorageMap(1) rather than null, so callers can always use .map.
     */
    @JvmStatic
    @Synchronized
    fun loadStatisticRecord(context: Context?): StorageMap {
        try {
            val records = PrefsStore.getString(null, context, "alipay_cashier_statistic_record", null)
            return if (!TextUtils.isEmpty(records)) {
                StorageMap(records)
            } else {
                StorageMap(1)
            }
        } catch (e: Throwable) {
            CloseableUtils.report(e)
            return StorageMap(1)
        }
    }

    /**
     * Deletes every entry whose value equals bizName, then writes the map back; a null context, an
     * empty name or an empty map leaves storage untouched.
     */
    @JvmStatic
    @Synchronized
    fun removeStatisticRecords(context: Context?, bizName: String?) {
        if (context != null && !TextUtils.isEmpty(bizName)) {
            val records = loadStatisticRecord(context)
            val recordInfo = records.map
            if (recordInfo.isNotEmpty()) {
                try {
                    // Keys are gathered first and removed in a second pass, because removing from
                    // a map while iterating over it would throw ConcurrentModificationException.
                    val recordKeyList = ArrayList<String>()

                    for ((name, value) in recordInfo) {
                        if (bizName == value) {
                            recordKeyList.add(name)
                        }
                    }

                    for (key in recordKeyList) {
                        recordInfo.remove(key)
                    }

                    saveStatisticRecord(context, records)
                    recordKeyList.size
                } catch (ex: Throwable) {
                    CloseableUtils.report(ex)
                    recordInfo.size
                    // If the removal fails, the stored records are replaced with a fresh
                    // StorageMap(1) instead of keeping a possibly half-edited map.
                    saveStatisticRecord(context, StorageMap(1))
                }

            }
        }
    }

    /**
     * The record key is the given address, or a random UUID when that address is empty, so records
     * without an address never overwrite each other.
     */
    @JvmStatic
    @Synchronized
    fun addStatisticRecord(context: Context?, bizName: String?, macAddress: String?) {
        if (context != null && !TextUtils.isEmpty(bizName)) {
            var key = macAddress
            if (TextUtils.isEmpty(macAddress)) key = UUID.randomUUID().toString()

            val records = loadStatisticRecord(context)
            val recordMap = records.map
            // The check runs before the insert, so the map can reach 21 entries; adding to a map
            // of 21 clears it and leaves just the new entry.
            if (recordMap.size > 20) {
                recordMap.clear()
            }

            recordMap[key!!] = bizName!!
            saveStatisticRecord(context, records)
        }
    }

    /**
     * Overwrites the whole stored value with the serialized map; a failed write is reported and
     * otherwise ignored.
     */
    @JvmStatic
    @Synchronized
    fun saveStatisticRecord(context: Context?, statisticRecord: StorageMap) {
        try {
            PrefsStore.putString(
                null,
                context,
                "alipay_cashier_statistic_record",
                statisticRecord.serialize()
            )
        } catch (e: Throwable) {
            CloseableUtils.report(e)
        }
    }

    /**
     * Loads and instantiates the named GlideModule class; every path ends in an exception.
     */
    @JvmStatic
    fun instantiateGlideModule(className: String) {
        // A missing class becomes an IllegalArgumentException that keeps the original cause.
        val clazz: Class<*> = try {
            Class.forName(className)
        } catch (e: ClassNotFoundException) {
            throw IllegalArgumentException("Unable to find GlideModule implementation", e)
        }
        try {
            // Needs a public no-argument constructor; reflection failures, including exceptions
            // thrown by the constructor, go to throwInstantiationError.
            val module = clazz.getDeclaredConstructor().newInstance()
            throw RuntimeException("Expected instanceof GlideModule, but found: $module")
        } catch (e: InstantiationException) {
            throwInstantiationError(clazz, e)
        } catch (e: IllegalAccessException) {
            throwInstantiationError(clazz, e)
        } catch (e: NoSuchMethodException) {
            throwInstantiationError(clazz, e)
        } catch (e: InvocationTargetException) {
            throwInstantiationError(clazz, e)
        }
    }

    @JvmStatic
    fun throwInstantiationError(clazz: Class<*>, e: ReflectiveOperationException) {
        throw RuntimeException("Unable to instantiate GlideModule implementation for $clazz", e)
    }

    /**
     * Produces "sha256/" followed by the padded Base64 of the SHA-256 digest of the certificate's
     * encoded public key.
     */
    @JvmStatic
    @Throws(NoSuchAlgorithmException::class)
    fun computeSha256Pin(certificate: X509Certificate): String {
        val builder = StringBuilder("sha256/")
        val encoded = certificate.publicKey.encoded
        val byteCount = encoded.size
        // The range always covers the whole array, so the copy below is the full key encoding.
        RangeChecks.checkOffsetAndCount(encoded.size.toLong(), 0L, byteCount.toLong())
        val keyBytes = encoded.copyOfRange(0, byteCount)
        val keyString = keyBytes.toByteString()
        val messageDigest = MessageDigest.getInstance("SHA-256")
        messageDigest.update(keyBytes, 0, keyString.size)
        val digest = messageDigest.digest()
        digest.toByteString()

        // Base64-encode the digest with '=' padding
        val map = Base64Alphabet.map
        // Each 3 input bytes become 4 characters, with a partial group rounded up: a 32-byte
        // digest gives (32 + 2) / 3 * 4 = 44 characters.
        val out = ByteArray((digest.size + 2) / 3 * 4)
        // end is the length covered by full 3-byte groups; for 32 bytes it is 30, leaving 2 bytes
        // for the tail.
        val end = digest.size - digest.size % 3
        var i = 0
        var index = 0
        while (i < end) {
            val b0 = digest[i].toInt()
            val b1 = digest[i + 1].toInt()
            val b2 = digest[i + 2].toInt()
            i += 3
            out[index] = map[(b0 and 0xff) shr 2]
            out[index + 1] = map[((b0 and 0x03) shl 4) or ((b1 and 0xff) shr 4)]
            out[index + 2] = map[((b1 and 0x0f) shl 2) or ((b2 and 0xff) shr 6)]
            out[index + 3] = map[b2 and 0x3f]
            index += 4
        }
        // One leftover byte gives two characters and "==", two leftover bytes give three
        // characters and "="; with 32 bytes the second case runs, so the pin ends in a single '='.
        when (digest.size - end) {
            1 -> {
                val b0 = digest[i].toInt()
                out[index] = map[(b0 and 0xff) shr 2]
                out[index + 1] = map[(b0 and 0x03) shl 4]
                out[index + 2] = '='.code.toByte()
                out[index + 3] = '='.code.toByte()
            }

            2 -> {
                val b0 = digest[i].toInt()
                val b1 = digest[i + 1].toInt()
                out[index] = map[(b0 and 0xff) shr 2]
                out[index + 1] = map[((b0 and 0x03) shl 4) or ((b1 and 0xff) shr 4)]
                out[index + 2] = map[(b1 and 0x0f) shl 2]
                out[index + 3] = '='.code.toByte()
            }
        }
        return builder.append(String(out, Charsets.UTF_8)).toString()
    }

    /**
     * 显示权限申请弹窗
     *
     * @param context  上下文环境
     * @param type     权限申请类型
     * @param callback 自定义回调
     */
    @JvmStatic
    fun showPermissionDialog(context: Context?, type: Int, callback: ConfirmDialogListener?) {
        // A null context throws NullPointerException here.
        val dialog = ConfirmDialog(context!!, callback)
        // The dialog is shown first and its texts are set afterwards; type 1 to 4 picks the
        // SMS-send, location, SMS-read or notification rationale, and any other value gets the
        // generic one.
        dialog.show()
        when (type) {
            1 -> {
                dialog.setTitleText("申请发送短信权限")
                dialog.setContentText("用于发送短信，验证功能是否正常。请授权，否则无法发送短信。\n(多次拒绝或手动关闭后将无法直接授权,可选择手动授权)")
            }

            2 -> {
                dialog.setTitleText("申请定位权限")
                dialog.setContentText("用于定位服务，提升体验。请授权，否则部分功能将无法使用。\n(多次拒绝或手动关闭后将无法直接授权,可选择手动授权)")
            }

            3 -> {
                dialog.setTitleText("申请短信权限")
                dialog.setContentText("用于读取和接收短信内容，监控违停短信。请授权，否则无法正常接收和读取短信。\n(多次拒绝或手动关闭后将无法直接授权,可选择手动授权)")
            }

            4 -> {
                dialog.setTitleText("申请通知权限")
                dialog.setContentText("用于弹出通知提醒，及时提醒违停信息。请授权，否则无法接收通知。\n(多次拒绝或手动关闭后将无法直接授权,可选择手动授权)")
            }

            else -> {
                dialog.setTitleText("权限申请")
                dialog.setContentText("需要相关权限，请授权，否则部分功能将无法使用。")
            }
        }
        // Whatever the type, cancel is labelled as manual granting and confirm as direct granting.
        dialog.setCancelText("手动授权")
        dialog.setConfirmText("直接授权")
    }

    /**
     * An empty name is accepted only when isEdit is true, because it then matches the star pattern
     * and has no commas.
     */
    @JvmStatic
    fun isValidName(username: String, isEdit: Boolean): Boolean {
        if (username.isEmpty() && !isEdit) {
            return false
        }
        // 1. 不能包含半角空格
        if (username.contains(" ")) {
            return false
        }

        // 2. 只能包含中文、英文、数字+逗号（其中逗号默认使用中文逗号）
        // 正则表达式说明：^[\u4e00-\u9fa5a-zA-Z0-9，]*$
        // \u4e00-\u9fa5 是Unicode中所有中文字符的范围
        val pattern = "^[\\u4e00-\\u9fa5a-zA-Z0-9，]*$".toPattern()
        val matcher = pattern.matcher(username)
        // The pattern allows only CJK ideographs in U+4E00 to U+9FA5, ASCII letters, digits and
        // the full-width comma, so "张三,李四" with an ASCII comma fails here.
        if (!matcher.matches()) {
            return false
        }

        // 3. 逗号不能使用在开头、结尾和连续2个
        if (username.startsWith("，") || username.endsWith("，") || username.contains("，，")) {
            // For example "张三，李四" passes, while "，张三", "张三，" and "张三，，李四" are all rejected.
            return false
        }

        // 所有校验都通过
        return true
    }
}
