/*
 * Renders the first screen of a started app to a PNG and lists its visible texts, for running the
 * app by hand rather than for checking anything.
 */
package com.dradarix.nuobei

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dradarix.nuobei.view.activity.CtaActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import server.AppServer
import java.io.File
import java.io.FileOutputStream

/**
 * The start command (see README): starts the app's server stand-in on this machine, creates App
 * under Robolectric, launches the launcher CtaActivity, writes a PNG of the screen and prints the
 * texts it shows. Run only by name (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        // A fixed port, unlike the free port that TestSupport picks.
        AppServer.start(8765)
        System.setProperty("app.server", "http://127.0.0.1:8765")
        try {
            val activity = Robolectric.buildActivity(CtaActivity::class.java).setup().get()
            // A shown dialog's window is drawn in preference to the activity's.
            val root = ShadowDialog.getLatestDialog()?.window?.decorView ?: activity.window.decorView
            val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
            // AT_MOST lets the view take less than 1080 by 1920; anything drawn beyond the bitmap
            // is clipped.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
            root.layout(0, 0, root.measuredWidth, root.measuredHeight)
            root.draw(Canvas(bitmap))
            // The start.png system property overrides the output path.
            val png = File(System.getProperty("start.png", "target/start.png")).absoluteFile
            FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: $png")
            println("Visible texts:")
            texts(root).forEach { println("  $it") }
        } finally {
            AppServer.stop()
        }
    }

    /**
     * Collects the non-blank texts of visible TextViews depth-first; a hidden group hides all its
     * children.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
