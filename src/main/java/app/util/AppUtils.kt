/*
 * Offers shared static helpers: exception and message logging to a size-capped file, an in-place
 * RC4 byte transform, helpers that build or intercept coroutine continuations, an Android
 * main-looper probe, and mobile phone number validation. The logging path needs logTag, logDir and
 * logFileName set before calls; until then writeLog does nothing. writeLog and logException are
 * synchronized on the object, so concurrent log calls never interleave within the file.
 */
package app.util

import app.battery.ConfigProvider
import app.imageload.PhoneValidationResult
import kotlin.coroutines.EmptyCoroutineContext
import coroutineimpl.CreatableLambda
import kotlin.coroutines.intrinsics.intercepted
import coroutinestart.ContextualCoroutine
import coroutinestart.RestrictedCoroutine
import crypto.Rc4State
import java.io.File
import java.io.FileWriter
import java.io.PrintWriter
import java.io.StringWriter
import java.lang.reflect.InvocationTargetException
import java.util.regex.Pattern
import kotlin.coroutines.Continuation
import kotlin.jvm.functions.Function2

object AppUtils {

    @JvmField
    var logTag = ""
    @JvmField
    var logDir = ""
    @JvmField
    var logFileName = ""

    @JvmStatic
    @Synchronized
    fun logException(e: Throwable?) {
        val msgList = arrayListOf<String?>()
        // The stack trace is rendered into a string, so a null throwable still produces one log
        // line holding the tag and an empty entry.
        msgList.add(if (e != null) StringWriter().also { e.printStackTrace(PrintWriter(it)) }.toString() else "")
        writeLog(msgList)
    }

    @JvmStatic
    @Synchronized
    fun writeLog(messages: ArrayList<String?>) {
        if (ConfigProvider.isEmpty(logFileName) || ConfigProvider.isEmpty(logTag)) return

        val logBuilder = StringBuffer().apply {
            append(logTag)
            // Each message is prefixed with a comma and space, so tag "T" with messages "a" and
            // "b" produces "T, a, b" and a newline.
            messages.forEach { append(", $it") }
            append("\n")
        }

        try {
            val logDirFile = File(logDir)
            if (!logDirFile.exists()) logDirFile.mkdirs()

            val logFile = File(logDir, logFileName)
            if (!logFile.exists()) logFile.createNewFile()

            // 超过50KB时覆盖重写，否则追加
            val needAppend = logFile.length() + logBuilder.length <= 1024 * 50
            // The second FileWriter argument chooses append or truncate: with 51000 existing and
            // 300 new characters the sum exceeds 51200, so the file is overwritten with only the
            // new entry.
            FileWriter(logFile, needAppend).use {
                it.write(logBuilder.toString())
                it.flush()
            }
        } catch (ignored: Exception) {
            // 忽略日志写入异常
        }
    }

    /**
     * RC4加密算法
     *
     * @param data 待加密的原始数据
     * @return RC4加密后的数据，密钥不足256个字符时返回null
     */
    @JvmStatic
    fun rc4Crypt(data: ByteArray): ByteArray? {
        // A fresh identity permutation is built on every call, so every call starts the keystream
        // from the beginning.
        val state = Rc4State(0).apply {
            sBox = IntArray(256) { it }
            x = 0
            y = 0
        }

        // 密钥字符串
        val keyString = "RC4_KEY_PLACEHOLDER"

        // 密钥调度算法 (KSA)
        var j = 0
        try {
            for (i in 0..255) {
                val box = state.sBox as IntArray
                val stateValue = box[i]
                // Each step mixes the running index j with key character i and the current box
                // value, wrapping modulo 256, so the key must supply a character for every i from
                // 0 to 255.
                j = (j + keyString[i].code + stateValue) % 256
                // 交换
                box[i] = box[j]
                box[j] = stateValue
            }
        } catch (ignored: Exception) {
            // 密钥长度不足时无法完成调度
            return null
        }

        // 伪随机生成算法 (PRGA)
        var x = state.x
        var y = state.y

        // Bytes are XORed in place and the same array is returned; because XOR is its own inverse,
        // running the output through again restores the input.
        for (element in data.indices) {
            x = (x + 1) % 256
            val box = state.sBox as IntArray
            val stateValue = box[x]
            y = (y + stateValue) % 256

            // 交换
            box[x] = box[y]
            box[y] = stateValue

            // The keystream byte is looked up at the sum of the two swapped entries modulo 256.
            val k = box[(box[x] + stateValue) % 256]
            data[element] = (data[element].toInt() xor k).toByte()
        }

        state.x = x
        state.y = y
        return data
    }

    @JvmStatic
    fun createCoroutineFromFunction(
        receiver: Continuation<*>?,
        continuation: Continuation<Any?>?,
        block: Function2<*, Continuation<Any?>?, Any?>
    ): Continuation<Any?> {
        // Lambdas that can build their own continuation are delegated to; otherwise continuation
        // must be non-null, or the !! throws a NullPointerException.
        return if (block is CreatableLambda) {
            (block as CreatableLambda).create(receiver, continuation) as Continuation<Any?>
        } else {
            val context = continuation!!.context
            // An empty context gets the restricted wrapper, and any other context is passed into
            // the contextual wrapper.
            if (context === EmptyCoroutineContext) RestrictedCoroutine(
                continuation,
                receiver,
                block
            ) else ContextualCoroutine(continuation, context, block, receiver)
        }
    }

    @JvmStatic
    fun interceptContinuation(suspendContinuation: Continuation<*>): Continuation<Any?> {
        // The standard library intercepted call wraps the continuation with the context's
        // interceptor, if one is present.
        return (suspendContinuation as Continuation<Any?>).intercepted()
    }

    // 通过反射判断是否存在Android主线程Looper
    @JvmStatic
    fun isAndroid(): Boolean {
        // True only when the Looper class loads and getMainLooper returns non-null; the four
        // caught failures fall through to false.
        try {
            val looperClass = Class.forName("android.os.Looper")
            val myLooper = looperClass.getDeclaredMethod("getMainLooper")
            return myLooper.invoke(null) != null
        } catch (ignored: ClassNotFoundException) {
        } catch (ignored: NoSuchMethodException) {
        } catch (ignored: IllegalAccessException) {
        } catch (ignored: InvocationTargetException) {
        }
        return false
    }

    /**
     * 手机号格式校验
     */
    @JvmStatic
    fun parsePhoneNumber(phoneNumber: String): PhoneValidationResult {
        // 基础校验
        val isValid = !phoneNumber.isBlank() &&
                phoneNumber.all { it.isDigit() } &&
                Pattern.compile("^1[3-9]\\d{9}$").matcher(phoneNumber).matches()

        // 错误信息
        val errorMsg = when {
            // The first failing check picks the message: "12a" gives the digits error, a ten-digit
            // number the length error, and "12345678901" the format error.
            isValid -> null
            phoneNumber.isBlank() -> "请输入手机号"
            !phoneNumber.all { it.isDigit() } -> "手机号必须全是数字"
            phoneNumber.length != 11 -> "手机号必须是11位数字"
            !phoneNumber.startsWith("1", false) -> "手机号必须以1开头"
            else -> if (!"3456789".contains(
                    phoneNumber[1]
                )
            ) "手机号格式不正确" else null
        }

        // 格式化（拆分数字）
        val formattedPhone = if (isValid && phoneNumber.length == 11) {
            // Splits as 3-4-4, so "13812345678" becomes "138 1234 5678".
            val prefix = phoneNumber.substring(0, 3)
            val middle = phoneNumber.substring(3, 7)
            val suffix = phoneNumber.substring(7)
            "$prefix $middle $suffix"
        } else {
            phoneNumber
        }

        // 运营商识别
        val operator = if (isValid) {
            if (phoneNumber.length == 11) {
                // The carrier is chosen by the first three digits; a valid prefix outside the
                // listed ones, such as "199", maps to the unknown-carrier text.
                when (phoneNumber.substring(0, 3)) {
                    // 中国移动
                    "130", "131", "132", "133", "134", "135", "136", "137", "138", "139" -> "中国移动"
                    "150", "151", "152", "153", "155", "156", "157", "158", "159" -> "中国移动"
                    "180", "181", "182", "183", "184", "185", "186", "187", "188", "189" -> "中国移动"
                    // 中国联通
                    "145", "147", "149" -> "中国联通"
                    "170", "171", "172", "173", "174", "175", "176", "177", "178" -> "中国联通"
                    // 其他
                    else -> "未知运营商"
                }
            } else {
                "未知"
            }
        } else {
            // Invalid numbers carry no carrier value at all.
            null
        }

        return PhoneValidationResult(
            isValid = isValid,
            errorMessage = errorMsg,
            originalNumber = phoneNumber,
            formattedNumber = formattedPhone,
            carrierInfo = operator
        )
    }
}
