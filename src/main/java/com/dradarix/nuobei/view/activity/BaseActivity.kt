/*
 * Every screen checks its clock against the stored today_run_time on resume. The result goes into
 * timeValid, and the activity observes timeValid through DelegatingFunction(0), so the warning
 * runs on a change and not on every resume.
 */
package com.dradarix.nuobei.view.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import app.settings.SettingsStore
import app.ui.listeners.DelegatingFunction
import app.ui.listeners.ObserverWrapper
import com.dradarix.nuobei.view.dialog.ConfirmDialog

/**
 * Base of every screen: on each resume it checks that the clock does not read earlier than the
 * stored today_run_time and warns (DelegatingFunction 0) while it does.
 */
open class BaseActivity : AppCompatActivity() {
    /**
     * Holds the screen's ConfirmDialog.
     */
    var dialog: ConfirmDialog? = null

    /** Whether the system time is plausible; set on resume, only when it changes. */
    val timeValid = MutableLiveData<Boolean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The observer is tied to this activity's lifecycle, so it runs only while the activity is
        // started and is removed when it is destroyed.
        timeValid.observe(this, ObserverWrapper(DelegatingFunction(0, this)))
    }

    override fun onResume() {
        super.onResume()
        // A missing key reads as 0, so every clock is valid; if the stored time is 10:00 and the
        // clock is set back to 09:00, valid becomes false.
        val valid = System.currentTimeMillis() >= SettingsStore.getLong("today_run_time")
        // On the first resume the value is null, so it is set and the observer runs once; after
        // that only a change sets it.
        if (timeValid.value != valid) timeValid.value = valid
    }
}
