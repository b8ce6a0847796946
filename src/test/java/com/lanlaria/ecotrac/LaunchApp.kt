/*
 * Drives the app from its launcher entry to the Mine tab under Robolectric, using a local server
 * on port 8080 when it can bind one. launch() builds whatever activity the launch intent names and
 * lets the main looper run. It answers the privacy dialog if the splash screen showed one, then
 * builds MainActivity from the intent the splash started and switches tabs. show() idles the
 * looper before each dump so that pending layout and posted work appear. print() walks the visible
 * views depth first, and shot numbers the pictures in the order they were taken.
 */
package com.lanlaria.ecotrac

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lanlaria.ecotrac.view.MainActivity
import com.lanlaria.ecotrac.widget.PrivacyPolicyDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.config.ConfigurationRegistry
import server.EcotracServer
import java.io.File
import java.io.FileOutputStream
import java.net.BindException
import java.util.concurrent.TimeUnit

/**
 * The README's start command: starts the app as a launcher does (its launch intent), with the
 * replacement server, and walks the screens a new user reaches: splash, privacy dialog, Home, Mine.
 * Each screen's view tree (ids and texts) is printed; a PNG of it goes to target/screens where
 * Robolectric's native graphics load. Not part of the test run (surefire leaves it out).
 */
@RunWith(RobolectricTestRunner::class)
class LaunchApp {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Counter put in front of each PNG name so the files sort in screen order; the splash picture
     * is always 1-splash.png.
     */
    private var shot = 0

    @Test
    fun launch() {
        // A port clash gives null, and the run goes on against whatever already listens there.
        val server = try {
            EcotracServer.start(8080)
        } catch (e: BindException) {
            null // a replacement server already runs on this machine
        }
        try {
            // The !! fails the run at once if the package has no launcher activity.
            val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            // The launch intent's component names the class. asSubclass fails fast if that class
            // is not an AppCompatActivity, which supportFragmentManager below needs.
            val splash = Robolectric.buildActivity(Class.forName(intent.component!!.className)
                .asSubclass(AppCompatActivity::class.java), intent).setup().get()
            show("splash", splash.window.decorView)
            Thread.sleep(1000) // the settings fetch
            // Advances the looper clock by three seconds and runs any task that falls due within
            // them.
            shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS)
            // The dialog is looked up with its simple class name as the fragment tag. When none is
            // attached, the dialog steps are skipped.
            val privacy = splash.supportFragmentManager
                .findFragmentByTag(PrivacyPolicyDialog::class.java.simpleName) as PrivacyPolicyDialog?
            if (privacy != null) {
                show("privacy dialog", privacy.dialog!!.window!!.decorView)
                // Granted before the tap, so anything that runs after the acceptance finds these
                // permissions already held.
                shadowOf(app).grantPermissions(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
                )
                val sure = privacy.dialog!!.findViewById<TextView>(R.id.sure)
                println("-- tapping \"${sure.text}\"")
                sure.performClick()
                // Runs what the click posted before the splash's next start is read.
                shadowOf(Looper.getMainLooper()).idle()
            }
            // If the splash started nothing, the walk ends after the splash screens without
            // failing.
            val next = shadowOf(splash).nextStartedActivity ?: return
            // MainActivity is built from the intent the splash sent, so it keeps that intent's
            // extras.
            val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
            show("main: home", main.window.decorView)
            main.findViewById<View>(R.id.rb_mine).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            show("main: mine", main.window.decorView)
        } finally {
            // null when the port was taken, so a server this run did not start is left running.
            server?.stop()
        }
    }

    private fun show(name: String, root: View) {
        shadowOf(Looper.getMainLooper()).idle()
        println("== screen: $name")
        print(root, "  ")
        // Pictures are only taken in native graphics mode and after the root has a width; a width
        // of 0 would make createBitmap throw.
        if (ConfigurationRegistry.get(GraphicsMode.Mode::class.java) == GraphicsMode.Mode.NATIVE && root.width > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // Each run of non-word characters becomes one dash. "main: home" as the third shot
            // gives 3-main-home.png.
            val file = File("target/screens/${++shot}-${name.replace(Regex("\\W+"), "-")}.png")
            file.parentFile!!.mkdirs()
            // The quality 100 has no effect for PNG, which is lossless.
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("   (picture: $file)")
        }
    }

    private fun print(view: View, indent: String) {
        // Invisible and gone views are skipped together with their whole subtrees.
        if (view.visibility != View.VISIBLE) return
        // Ids not above 0, such as NO_ID (-1), print nothing. An id the resources cannot name is
        // caught and also prints nothing.
        val id = if (view.id > 0) try { "#" + view.resources.getResourceEntryName(view.id) } catch (e: Exception) { "" } else ""
        // Empty texts add nothing; any other text is quoted after the class and id, as in
        // TextView#sure "...".
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        println("$indent${view.javaClass.simpleName}$id$text")
        // Each level indents two more spaces; show starts the root at two.
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
    }
}
