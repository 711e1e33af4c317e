package com.dradarix.nuobei.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Log
import android.widget.Toast

object DeviceUtils {
    /**
     * Used only by the brand and manufacturer getters, while the other log calls pass their own
     * tag.
     */
    private const val TAG: String = "DeviceInfoUtils"

     val model: String
        /** 获取手机型号  */
        get() {
            val model = Build.MODEL
            return model
        }

    /**
     * 获取系统版本
     */
     val androidVersion: String
        /**
         * 获取系统版本
         */
        get() = Build.VERSION.RELEASE

    /**
     * 获取sdk版本
     */
     val sdkVersion: Int
        /**
         * 获取sdk版本
         */
        get() = Build.VERSION.SDK_INT

    /**
     * 获取设备品牌
     */
    private val brand: String
        /**
         * 获取设备品牌
         */
        get() {
            // Logs at debug level on every read, so each brand-based check below also writes a log
            // line.
            val brand = Build.BRAND
            Log.d(TAG, "DeviceUtils.BRAND = $brand")
            return brand
        }

    // 获取设备制造商
    /*
     * 获取产品的制造商。
     */
    private val manufacturer: String
        get() {
            val manufacture = Build.MANUFACTURER
            Log.d(TAG, "DeviceUtils.getManufacture = $manufacture")
            return manufacture
        }


    // 检查是否为纯鸿蒙系统（API 与系统信息均符合）
    val isHarmonyOSPure: Boolean
        get() = isHarmonyOSNEXTByApi && isHarmonyOSNEXT


    // 检查是否为鸿蒙系统（通过系统信息）
    private val isHarmonyOSNEXT: Boolean
        get() {
            // 检查是否为华为设备
            if (!"HUAWEI".equals(Build.BRAND, ignoreCase = true)) {
                return false
            }

            // 检查显示信息是否匹配 System
            if (!Build.DISPLAY.contains("System", false)) {
                // contains is called with ignoreCase false, so the display string must hold the
                // literal in exactly this case, and the model check below is case-sensitive too.
                return false
            }

            // 检查型号信息与 EMUI 不匹配
            return !Build.MODEL.contains("EMUI", false)
        }

    // 检查是否为鸿蒙系统（通过系统 API）
    private val isHarmonyOSNEXTByApi: Boolean
        get() {
            // Finds a class by reflection and calls its static getOsBrand with a null receiver. A
            // missing class or method, a failed call, or a null or non-String result all throw and
            // end at return false.
            try {
                val clz = Class.forName("com.huawei.system.BuildEx")
                val method = clz.getMethod("getOsBrand")
                val osBrand = method.invoke(null) as String
                return "harmony".equals(osBrand, ignoreCase = true)
            } catch (e: Exception) {
            }
            return false
        }

    // 检查OPPO设备
    val isOppo: Boolean
        get() = Build.MANUFACTURER.equals("oppo", true)

    /**
     * 判断是否为OPPO设备（含Realme）
     */
    fun isOppo(context: Context): Boolean {
        // 检查品牌是否为OPPO或Realme
        val brand: String = brand
        // getApplicationInfo throws NameNotFoundException when the package is absent, which gives
        // false, and an installed but disabled package also gives false through enabled.
        val haveOppoCal: Boolean = try {
            context.packageManager.getApplicationInfo("com.coloros.calculator", 0).enabled
        } catch (_: PackageManager.NameNotFoundException) {
            false
        }
        // Either brand name or the installed package is enough. Unlike the isOppo property, this
        // never reads the manufacturer field.
        return brand.equals("oppo", true) || brand.equals("realme", true) || haveOppoCal
    }

    val isMeiZu: Boolean
        get() = brand.equals("meizu", true)

    // 检查vivo设备
    val isViVo: Boolean
        get() = Build.MANUFACTURER.equals("vivo", true)

    /**
     * Reads manufacturer, while the next three checks read brand, so a device can match this one
     * and not those, or the reverse.
     */
    val isXiaoMi: Boolean
        get() = Build.MANUFACTURER.equals("Xiaomi", true)

    val isRedMi: Boolean
        get() = brand.equals("Redmi", true)

    val isPOCO: Boolean
        get() = brand.equals("POCO", true)

    val isMIUI: Boolean
        get() = brand.equals("xiaomi", true)

    val isSamsung: Boolean
        get() = brand.equals("samsung", true)

    val isHuaWei: Boolean
        get() = brand.equals("huawei", true)

    val isHonor: Boolean
        get() = brand.equals("honor", true)

    val isOnePlus: Boolean
        get() = brand.equals("oneplus", true)

    /**
     * Only the first matching branch runs, so a device that passes isXiaoMi goes to that store
     * even if a later check would match. A device matching none leaves success false and goes
     * straight to the browser.
     */
    fun openAppStore(context: Activity) {
        val packageName = context.packageName // 获取当前应用包名
        var success = false

        try {
            // 检查设备型号并尝试对应应用商店
            if (this.isXiaoMi) {
                success = openMarket(context, "com.xiaomi.market", packageName) // 小米应用商店
            } else if (this.isOppo) {
                success = openMarket(context, "com.oppo.market", packageName) // OPPO商店
            } else if (this.isViVo) {
                success = openMarket(context, "com.bbk.appstore", packageName) // vivo商店
                // For this vendor, a second store is tried when the first is absent or its intent
                // does not resolve.
                if (!success) {
                    success = openMarket(context, "com.tencent.android.qqdownloader", packageName) // 尝试腾讯应用宝
                }
            } else if (this.isHuaWei) {
                success =
                    openMarket(context, "com.huawei.appmarket", packageName) // 华为应用市场
            } else if (this.isHonor) {
                success =
                    openMarket(context, "com.hihonor.appmarket", packageName) // 荣耀应用市场
            }
        } catch (e: Exception) {
            // An exception here leaves success false, so the browser fallback below still runs.
            Log.e("MainActivity", "跳转应用商店失败: ${e.message}", e)
        }

        if (!success) {
            // 应用商店不可用时改用浏览器打开下载页
            openBrowserUrl(
                context,
                "https://downloads.example/s/app"
            )
        }
    }

    /**
     * Returns true only after startActivity is called, and any failure returns false so
     * openAppStore can fall back.
     */
    private fun openMarket(context: Activity, marketPackage: String, appPackage: String): Boolean {
        return try {
            // 检查应用商店是否安装
            context.packageManager.getPackageInfo(marketPackage, 0)
            // 尝试通过 marketPackage 指定跳转
            var intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("market://details?id=$appPackage")
            intent.setPackage(marketPackage)
            // 检查 Intent 是否可解析
            if (intent.resolveActivity(context.packageManager) == null) {
                // 尝试通用 market:// 跳转
                intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("market://details?id=$appPackage")
            }
            // 再次检查是否可解析
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
                true
            } else {
                Log.d("MainActivity", "无法解析应用商店 Intent: $marketPackage")
                false
            }
        } catch (_: PackageManager.NameNotFoundException) {
            Log.d("MainActivity", "应用商店未安装: $marketPackage")
            false
        } catch (e: Exception) {
            Log.e("MainActivity", "打开应用商店失败: ${e.message}", e)
            false
        }
    }

    /**
     * 使用默认浏览器打开网页
     */
    private fun openBrowserUrl(activity: Activity, url: String) {
        try {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // resolveActivity returns null when no installed activity handles the URL, and the
            // user then sees a short toast instead.
            if (browserIntent.resolveActivity(activity.packageManager) != null) {
                activity.startActivity(browserIntent)
            } else {
                Log.e("MainActivity", "无法打开浏览器")
                Toast.makeText(activity, "无法打开链接", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Log.e("MainActivity", "打开浏览器失败: ${e.message}", e)
            Toast.makeText(activity, "打开链接失败", Toast.LENGTH_SHORT).show()
        }
    }
}
