package com.lanlaria.ecotrac

import android.net.Uri
import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.EcotracServer

/** The replacement server, on the port the app's api_host_release setting names; started once, for all tests. */
val server: EcotracServer by lazy {
    EcotracServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_host_release)).port)
}

/** Runs what is due on the main looper. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Lets the main looper run until the condition holds (a request answered on another thread). */
fun waitFor(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
        idle()
        Thread.sleep(20)
    }
}
