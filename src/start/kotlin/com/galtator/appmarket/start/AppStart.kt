/*
 * Launches the real app once inside Robolectric and reports what its first tab shows. main sets
 * Robolectric's jar and offline properties where they are unset, runs run() through JUnitCore and
 * exits with 0 or 1. run() points the app at the stub server, fakes mounted storage and builds
 * MainActivity. It then alternates fake main-looper time with short real sleeps and lays the
 * window out at 1080x1920 each time, until app names appear or 20 seconds pass. Last it draws the
 * window to a PNG.
 */
package com.galtator.appmarket.start

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galtator.appmarket.R
import com.galtator.appmarket.ui.home.MainActivity
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs
import stubs.MarketServer

/**
 * The start: runs the app in Robolectric, its host. Robolectric creates MainApplication from the
 * manifest; this launches MainActivity against the stub market server, lets the first tab load,
 * prints the names it lists and saves a picture of the screen to target/app-start.png.
 * mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.galtator.appmarket.start.AppStart
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun run() {
        MarketServer.configureApp(MarketServer.shared())
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // Uses the same storage figures as AppTestSupport.host, so storage checks see free space.
        ShadowStatFs.registerStats("/", 1_000_000, 500_000, 500_000)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val decor = activity.window.decorView
        var names = emptyList<String>()
        // The deadline is in real time, not looper time, because network replies arrive on real
        // threads.
        val end = System.currentTimeMillis() + 20000
        while (names.isEmpty() && System.currentTimeMillis() < end) {
            // Advances the fake clock by 100 ms to run queued main-thread work. The real sleep
            // then gives the background threads time to respond.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
            // Nothing lays the window out by itself here, so new rows get no size until this runs,
            // and appNames would find nothing visible.
            layout(decor)
            names = appNames(decor)
        }
        println("The first tab lists: " + names.joinToString(", "))
        // The screen is still saved when the loop timed out with no names, which helps show what
        // went wrong.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val png = File("target/app-start.png").absoluteFile
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved to $png")
        // Takes the activity through its remaining lifecycle in order before main exits.
        controller.pause().stop().destroy()
    }

    private fun layout(decor: View) {
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 1080, 1920)
    }

    private fun appNames(root: View): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            // Requires the view to be shown and to have a visible rectangle, so rows laid out off
            // screen are not counted.
            if (v.id == R.id.app_name && v is TextView && v.isShown && v.getGlobalVisibleRect(android.graphics.Rect())) {
                out.add(v.text.toString())
            }
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val repo = System.getProperty("user.home") + "/.m2/repository"
            mapOf(
                "robolectric.usePreinstrumentedJars" to "false",
                "robolectric.offline" to "true",
                "robolectric.dependency.dir" to "$repo/org/robolectric/android-all/15-robolectric-14663667-2",
            ).forEach { (k, v) -> if (System.getProperty(k) == null) System.setProperty(k, v) }
            // quiet OkHttp's request log so the listed names stand out
            java.util.logging.Logger.getLogger("").level = java.util.logging.Level.WARNING
            val result = JUnitCore.runClasses(AppStart::class.java)
            result.failures.forEach { println(it.trace) }
            // The exit code lets a script tell whether the run succeeded.
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
