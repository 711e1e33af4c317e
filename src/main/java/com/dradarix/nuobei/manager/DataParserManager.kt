package com.dradarix.nuobei.manager

import json.GsonHelper
import app.settings.SettingsStore
import logging.EventLogger

import android.content.Context
import android.util.Log

import com.google.gson.reflect.TypeToken
import com.dradarix.nuobei.model.SmsContent

import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.StringWriter

object DataParserManager {

    private fun loadBuiltinTemplates(context: Context): List<SmsContent> {
        // A missing or unparsable asset gives an empty list, and the fallback below is then
        // skipped.
        val raw = readJsonArrayFromAssets(context) ?: run {
            Log.e("DataParserManager", "读取内置模版 JSON 失败")
            return emptyList()
        }

        val result = raw.map { item ->
            val isGeneral = item.title == "通用模板"
            val enabled = EventLogger.getSwitch(item.title, isGeneral)
            item.copy(enabled = enabled)
        }.toMutableList()

        // 兜底规则：内置模版不能全关，强制恢复默认索引0
        if (result.isNotEmpty() && result.none { it.enabled }) {
            val fallback = result[0].copy(enabled = true)
            result[0] = fallback
            EventLogger.setSwitch(fallback.title, true)
            Log.w("DataParserManager", "所有内置模版均关闭，强制开启「${fallback.title}」")
        }

        return result
    }

    private fun readJsonArrayFromAssets(context: Context): List<SmsContent>? {
        try {
            val inputStream = context.assets.open("default_sms_content.json")
            val reader = BufferedReader(InputStreamReader(inputStream))
            val jsonString = reader.use { r ->
                val writer = StringWriter()
                val buffer = CharArray(8192)
                var read: Int
                // read returns -1 at end of stream; text is copied in 8192-char chunks.
                while (r.read(buffer).also { read = it } >= 0) {
                    writer.write(buffer, 0, read)
                }
                writer.toString()
            }

            // 使用 TypeToken 确保 Gson 正确识别泛型
            val type = object : TypeToken<List<SmsContent>>() {}.type
            val gson = GsonHelper(0)
            // Any exception while opening, reading or parsing returns null, which the caller
            // treats as no built-in templates.
            return gson.fromJsonType(
                jsonString,
                TypeToken.get(type)
            ) as List<SmsContent>?
        } catch (e: Exception) {
            Log.e("DataParserManager", "读取JSON异常: ${e.message}")
            return null
        }
    }

    fun getAllKeywordsData(context: Context): List<SmsContent> {
        val result = loadBuiltinTemplates(context).toMutableList()
        val customJson = SettingsStore.getString("custom_sms_key", "")
        if (customJson.isNotEmpty()) {
            val gson = GsonHelper(0)
            // Only one custom template is stored, and it is appended after the built-ins, so index
            // 0 still refers to a built-in.
            val custom = gson.fromJson(customJson, SmsContent::class.java)
            // 自定义模版：使用存储的开关状态
            val isTitleValid = custom.title.isNotEmpty()
            val isAllowValid = custom.allow.isNotEmpty()
            // With an empty title getSwitch is never called; for example title "A" with empty
            // allow is disabled whatever the stored switch says.
            val isEnabled = isTitleValid &&
                    EventLogger.getSwitch(custom.title, isTitleValid && isAllowValid) && isAllowValid

            // 标题或允许内容为空时视为未启用
            val isValid = isTitleValid && isAllowValid  // 双重校验
            val updatedCustom = custom.copy(enabled = isValid && isEnabled)
            result.add(updatedCustom)
        }

        return result
    }

    /**
     * The custom template is left out, but the all-off fallback still runs and may write a switch.
     */
    fun getDefaultKeywordsData(context: Context): List<SmsContent> = loadBuiltinTemplates(context)
}
