/*
 * Handles clicks for several screens and lists, choosing the behaviour from type and casting data
 * and target to the types that branch expects. Types 0 to 2 turn guide text into a queue of spoken
 * instructions, start speech, then open a system screen. The other types copy an invite code,
 * check and save an edited SMS rule, move a price-list selection, or open the SMS editor for a
 * row. Any type above 6, and any negative type, runs a wrapped Snackbar action. If a type is
 * paired with the wrong data or target, the cast throws ClassCastException.
 */
package app.ui.listeners

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.Toast
import app.alert.SpeechManager
import app.battery.AppUtils
import app.settings.SettingsStore
import json.GsonHelper
import com.google.android.material.snackbar.Snackbar
import com.umeng.analytics.MobclickAgent
import com.dradarix.nuobei.model.GuideInfo
import com.dradarix.nuobei.model.SmsContent
import com.dradarix.nuobei.model.UserModel
import com.dradarix.nuobei.view.activity.GuideFiveMsgActivity
import com.dradarix.nuobei.view.activity.GuideUseNotifyActivity
import com.dradarix.nuobei.view.activity.GuideUseNotifyFixActivity
import com.dradarix.nuobei.view.activity.ShareActivity
import com.dradarix.nuobei.view.activity.SmsEditActivity
import com.dradarix.nuobei.view.adapter.PriceListAdapter
import com.dradarix.nuobei.view.adapter.SmsListAdapter

class ActionClickListener(val type: Int, val data: Any?, val target: Any?) :
    View.OnClickListener {

    override fun onClick(view: View?) {
        when (type) {
            0 -> {
                // data must be a GuideInfo and target the guide activity; the activity is both the
                // speech context and the launcher of the system screen.
                val guideInfo = data as GuideInfo
                val activity = target as GuideFiveMsgActivity
                val allMsg: MutableList<String> = mutableListOf()
                if (guideInfo.title1.isNotEmpty()) {
                    // Each title can hold several instructions joined by the full-width semicolon.
                    // For example "A；B" adds "A" and "B" as separate spoken items, while "A；" also
                    // adds a trailing empty string.
                    for (title in guideInfo.title1.split("；")) {
                        allMsg.add(title)
                    }
                }
                // title1 is only checked for emptiness, but title2 and title3 are null-checked as
                // well, so a missing later title is skipped.
                if (!guideInfo.title2.isNullOrEmpty()) {
                    for (title in guideInfo.title2.split("；")) {
                        allMsg.add(title)
                    }
                }
                if (!guideInfo.title3.isNullOrEmpty()) {
                    for (title in guideInfo.title3.split("；")) {
                        allMsg.add(title)
                    }
                }
                // The closing prompt always goes last, after every guide line, and asks the user
                // to return to the app and check the status.
                allMsg.add("全部设置完毕后请返回挪呗应用，并检测状态")

                // Speech is started before the next screen is launched, so the instructions keep
                // playing while the user is in the other app.
                SpeechManager.startSpeaking(activity, ArrayList(allMsg))
                val intent = Intent(Intent.ACTION_MAIN)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                // The MIME type "vnd.android-dir/mms-sms" together with ACTION_MAIN targets the
                // device's messaging app.
                intent.setType("vnd.android-dir/mms-sms")
                activity.startActivity(intent)
            }

            1 -> {
                val guideInfo = data as GuideInfo
                val activity = target as GuideUseNotifyActivity
                val allMsg: MutableList<String> = mutableListOf()
                if (guideInfo.title1.isNotEmpty()) {
                    for (title in guideInfo.title1.split("；")) {
                        allMsg.add(title)
                    }
                }
                if (!guideInfo.title2.isNullOrEmpty()) {
                    for (title in guideInfo.title2.split("；")) {
                        allMsg.add(title)
                    }
                }
                if (!guideInfo.title3.isNullOrEmpty()) {
                    for (title in guideInfo.title3.split("；")) {
                        allMsg.add(title)
                    }
                }
                // This guide also uses title4, so up to four groups of instructions are read
                // before the closing prompt.
                if (!guideInfo.title4.isNullOrEmpty()) {
                    for (title in guideInfo.title4.split("；")) {
                        allMsg.add(title)
                    }
                }
                allMsg.add("全部设置完毕后请返回挪呗应用，并检测状态")
                SpeechManager.startSpeaking(activity, ArrayList(allMsg))
                activity.startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
            }

            2 -> {
                val guideInfo = data as GuideInfo
                val activity = target as GuideUseNotifyFixActivity
                val allMsg: MutableList<String> = mutableListOf()
                if (guideInfo.title1.isNotEmpty()) {
                    for (title in guideInfo.title1.split("；")) {
                        allMsg.add(title)
                    }
                }
                if (!guideInfo.title2.isNullOrEmpty()) {
                    for (title in guideInfo.title2.split("；")) {
                        allMsg.add(title)
                    }
                }

                // The closing prompt here tells the user to come back and go on to enable
                // notification access.
                allMsg.add("设置完毕后请返回挪呗应用，继续完成“通知使用权限”的开启")
                SpeechManager.startSpeaking(activity, ArrayList(allMsg))

                // The app-details screen is opened for this package, identified by the "package"
                // URI scheme and the package name.
                val intent = Intent().apply {
                    action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    data = Uri.fromParts("package", activity.packageName, null)
                }
                activity.startActivity(intent)
                // Both screens are started back to back, so the notification-listener settings are
                // launched right after the app-details screen.
                activity.startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
            }

            3 -> {
                // A null user means nobody is signed in; the user is told to log in and nothing is
                // copied.
                val user = data as UserModel?
                val activity = target as ShareActivity
                if (user == null) {
                    Toast.makeText(activity, "请先登录", Toast.LENGTH_SHORT).show()
                } else {
                    MobclickAgent.onEvent(activity, "Um_Event_Share_Copy")
                    val clipboard =
                        activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val inviteCode: String = user.inviteCode
                    // The invite code is put on the clipboard as plain text with no label, and an
                    // analytics event is logged just before.
                    val clipData = ClipData.newPlainText(null, inviteCode)
                    clipboard.setPrimaryClip(clipData)
                    Toast.makeText(activity, "已复制邀请码到剪贴板，请前往分享", Toast.LENGTH_SHORT).show()
                }
            }

            4 -> {
                val oldSms = data as SmsContent?
                val activity = target as SmsEditActivity
                // An existing entry of type 0 cannot be edited: the screen closes without checking
                // or saving anything.
                if (oldSms != null && oldSms.type == 0) {
                    activity.finish()
                } else {
                    val title: String = activity.binding.titleEdit.text.toString()
                    // The three fields are checked in order, and the first failure shows its own
                    // toast and returns without saving. Only the block field passes true to
                    // isValidName.
                    if (!AppUtils.isValidName(title, false)) {
                        Toast.makeText(activity, "标题不能为空或空格，不能包含特殊字符", Toast.LENGTH_SHORT).show()
                        return
                    }
                    val allow: String = activity.binding.allowEdit.text.toString()
                    if (!AppUtils.isValidName(allow, false)) {
                        Toast.makeText(activity, "触发内容不能为空或空格、不能包含逗号外的特殊字符", Toast.LENGTH_SHORT).show()
                        return
                    }
                    val block: String = activity.binding.blockEdit.text.toString()
                    if (!AppUtils.isValidName(block, true)) {
                        Toast.makeText(activity, "过滤内容不能包含空格、逗号外的特殊字符", Toast.LENGTH_SHORT).show()
                        return
                    }
                    // A new entry gets the custom type 1 and starts disabled. An edited entry keeps
                    // its old type and enabled flag.
                    val oldType = if (oldSms != null) oldSms.type else 1
                    val enabled = oldSms != null && oldSms.enabled
                    val newContent = SmsContent(title, allow, block, oldType, enabled)
                    // The new rule is stored as JSON under "custom_sms_key", replacing whatever
                    // was stored there before.
                    val jsonStr: String = GsonHelper(0).toJson(newContent)
                    SettingsStore.putString("custom_sms_key", jsonStr)

                    // The same content goes back to the caller as the "updatedSmsContent" extra
                    // with RESULT_OK before the screen closes.
                    val result = Intent()
                    result.putExtra("updatedSmsContent", newContent)
                    activity.setResult(Activity.RESULT_OK, result)
                    activity.finish()
                }
            }

            5 -> {
                val listAdapter = data as PriceListAdapter?
                val holder = target as PriceListAdapter.ListViewHolder
                // The clicked row's adapter position becomes the selection. The full refresh that
                // follows redraws both the previously selected row and the new one.
                listAdapter!!.selectedPosition = holder.bindingAdapterPosition
                listAdapter.notifyDataSetChanged()
            }

            6 -> {
                val content = data as SmsContent?
                val adapter = target as SmsListAdapter
                // A new SmsContent copy is what gets sent to the editor, not the list's own
                // object.
                val newContent = SmsContent(content!!.title, content.allow, content.block, content.type, content.enabled)
                val intent = Intent(adapter.activity, SmsEditActivity::class.java)
                intent.putExtra("smsContent", newContent)
                // The editor is launched through the adapter's resultLauncher, so its result comes
                // back to that launcher's callback.
                adapter.resultLauncher.launch(intent)
            }

            else -> {
                // This branch wraps a Snackbar action: it runs the wrapped listener with the same
                // view and then dismisses the Snackbar.
                val snackbar = data as Snackbar
                val clickListener = target as View.OnClickListener
                clickListener.onClick(view)
                snackbar.dismiss()
            }
        }
    }
}
