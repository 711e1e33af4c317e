/*
 * Reads and writes strings in one private SharedPreferences file named cashier_prefs.
 */
package app.prefs

import android.content.Context
import session.RequestContext

/** Strings in the app's private SharedPreferences; a null context reads the default. */
object PrefsStore {
    private const val NAME = "cashier_prefs"

    @JvmStatic
    fun getString(ctx: RequestContext?, context: Context?, key: String, def: String?): String? =
        context?.getSharedPreferences(NAME, Context.MODE_PRIVATE)?.getString(key, def) ?: def

    @JvmStatic
    fun putString(ctx: RequestContext?, context: Context?, key: String, value: String?) {
        // apply writes asynchronously; with a null context nothing is written.
        context?.getSharedPreferences(NAME, Context.MODE_PRIVATE)?.edit()?.putString(key, value)?.apply()
    }
}
