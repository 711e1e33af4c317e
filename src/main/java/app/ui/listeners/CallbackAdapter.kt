/*
 * Adapts one object, target, to many single-method callbacks from the platform, AndroidX, Material
 * and OkHttp. Each override casts target to the type that its callback needs. An instance
 * therefore works only for the interfaces that match what its target really is, and any other call
 * fails with ClassCastException. kind is read only in run.
 */
package app.ui.listeners

import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.graphics.Canvas
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Switch
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.constraintlayout.core.state.Interpolator
import androidx.constraintlayout.core.motion.utils.Easing
import androidx.core.view.ContentInfoCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.core.view.accessibility.AccessibilityViewCommand
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import com.google.android.material.canvas.CanvasCompat
import com.google.android.material.carousel.MaskableFrameLayout
import com.google.android.material.navigation.NavigationBarView
import com.google.android.material.navigation.NavigationView
import com.dradarix.nuobei.R
import com.dradarix.nuobei.model.SmsContent
import com.dradarix.nuobei.view.activity.MainActivity
import com.dradarix.nuobei.view.activity.SmsManagerActivity
import okhttp3.Call
import okhttp3.EventListener
import http.NetworkCallAdapter
import logging.EventLogger
import json.GsonHelper
import app.settings.SettingsStore

class CallbackAdapter(val kind: Int, val target: Any) : Interpolator,
    ActivityResultCallback<ActivityResult>, InputConnectionCompat.OnCommitContentListener,
    NavigationBarView.OnItemSelectedListener, AccessibilityViewCommand,
    CanvasCompat.CanvasOperation, SupportSQLiteOpenHelper.Factory, EventListener.Factory {
    override fun getInterpolation(x: Float): Float {
        // target must be a String or null. The easing is rebuilt on every call and sampled at x,
        // which is widened to Double and the result narrowed back to Float.
        return Easing.getInterpolator(target as String?).get(x.toDouble()).toFloat()
    }

    override fun onActivityResult(result: ActivityResult) {
        // Only an OK result that carries an SmsContent under "updatedSmsContent" changes anything;
        // every other result is ignored.
        val activity = target as SmsManagerActivity
        if (result.getResultCode() == Activity.RESULT_OK) {
            val data = result.getData()
            if (data != null) {
                val updatedContent =
                    data.getParcelableExtra<SmsContent>("updatedSmsContent")
                if (updatedContent != null) {
                    // The stored switch for the title, defaulting to true, is read only when both
                    // title and allow are non-empty. For example, title "A" with an empty allow
                    // stores false for "A" and disables the content.
                    val isEnabled = if (updatedContent.title.isNotEmpty() && updatedContent.allow.isNotEmpty()) {
                        EventLogger.getSwitch(updatedContent.title, true)
                    } else {
                        if (updatedContent.title.isNotEmpty()) {
                            EventLogger.setSwitch(updatedContent.title, false)
                        }
                        false
                    }
                    
                    // This is assigned before the JSON and showContent steps because both read
                    // customSmsContent, and the !! depends on this assignment.
                    activity.customSmsContent = updatedContent.copy(enabled = isEnabled)
                    if (updatedContent.title.isNotEmpty()) {
                        EventLogger.setSwitch(updatedContent.title, isEnabled)
                    }
                    
                    SettingsStore.put(
                        "custom_sms_key",
                        GsonHelper(0).toJson(activity.customSmsContent)
                    )
                    
                    activity.showContent(activity.customSmsContent!!)
                    // Keeps the on-screen switch in step with the value just stored.
                    activity.binding.customContent.root.findViewById<Switch>(R.id.switch_enabled).setChecked(isEnabled)
                }
            }
        }
    }

    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper {
        val context = target as Context
        // Keeps only the requested name and callback and uses target as the Context. It always
        // turns on noBackupDirectory and allowDataLossOnRecovery, whatever the caller asked for.
        return FrameworkSQLiteOpenHelperFactory().create(
            SupportSQLiteOpenHelper.Configuration.builder(context).name(configuration.name).callback(configuration.callback)
                .noBackupDirectory(true).allowDataLossOnRecovery(true).build()
        )
    }

    override fun create(call: Call): NetworkCallAdapter {
        // Every call gets the same NetworkCallAdapter instance, so any state it keeps is shared by
        // all calls made through this factory.
        return target as NetworkCallAdapter
    }

    override fun onCommitContent(
        inputContentInfo: InputContentInfoCompat,
        flags: Int,
        opts: Bundle?
    ): Boolean {
        val view = target as View
        // Read permission on the URI is requested first, when the keyboard grants it, so that the
        // view's receiver can open it.
        if (flags and InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION != 0) inputContentInfo.requestPermission()
        val clip = ClipData(inputContentInfo.description, ClipData.Item(inputContentInfo.contentUri))
        // performReceiveContent returns the part that was not consumed. Null means the view took
        // everything, which is reported as success.
        return ViewCompat.performReceiveContent(view, ContentInfoCompat.Builder(clip, ContentInfoCompat.SOURCE_INPUT_METHOD)
            .setLinkUri(inputContentInfo.linkUri).setExtras(opts).build()) == null
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        target as MainActivity
        val itemId = item.getItemId()
        // Home shows page 0 and settings shows page 2, without smooth scrolling. Any other id
        // leaves the page unchanged but still returns true.
        if (itemId == R.id.navigation_home) {
            target.binding.viewPager.setCurrentItem(0, false)
        } else if (itemId == R.id.navigation_setting) {
            target.binding.viewPager.setCurrentItem(2, false)
        }
        return true
    }

    override fun perform(view: View, arguments: AccessibilityViewCommand.CommandArguments?): Boolean {
        // The view and arguments are ignored. The command fires a click on the target drag handle
        // and returns whether that click was handled.
        return ViewCompat.performAccessibilityAction(
            target as BottomSheetDragHandleView,
            AccessibilityNodeInfoCompat.ACTION_CLICK,
            null
        )
    }

    override fun run(canvas: Canvas) {
        when (this.kind) {
            // kind 6 draws a MaskableFrameLayout; every other kind treats target as a
            // NavigationView.
            6 -> {
                (target as MaskableFrameLayout).draw(canvas)
            }
            else -> {
                (target as NavigationView).draw(canvas)
            }
        }
    }
}
