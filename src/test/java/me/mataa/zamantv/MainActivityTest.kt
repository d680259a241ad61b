/*
 * Drives MainActivity through its method channel: send wraps a method name and arguments in a
 * ChannelCall, passes it to activity.channel, and turns whichever ChannelResult callback fires
 * into a value to compare. Robolectric shadows change the UI mode, package manager features,
 * install permission and activity resolution between calls, and queue the intents the activity
 * starts for the asserts to read. JUnit makes a new instance per test, so each test gets its own
 * activity from the field initializer.
 */
package me.mataa.zamantv

import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.provider.Settings

import java.io.File

import message.ChannelCall

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import reply.ChannelResult

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Built once per test instance, already through create, start and resume by setup.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Sends a call through the channel MainActivity registered and returns the reply as text. */
    private fun send(method: String, vararg arguments: Pair<String, Any?>): Any? {
        // Stays null if nothing answers; each of the three callbacks overwrites it.
        var reply: Any? = null
        activity.channel.invokeMethod(ChannelCall(method, mapOf(*arguments)), object : ChannelResult {
            override fun success(result: Any?) { reply = result }
            // Only the code is kept, so tests compare against strings like "error missing".
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = "error $errorCode" }
            override fun notImplemented() { reply = "notImplemented" }
        })
        return reply
    }

    @Test
    fun infoDescribesTheAppAndDevice() {
        val info = send("info") as Map<*, *>
        assertEquals("1.0", info["version"])
        // build comes back as a Long, so the expected value must be 1L, not 1.
        assertEquals(1L, info["build"])
        assertEquals(35, info["sdk"])
        val dm = activity.resources.displayMetrics
        assertEquals("${dm.widthPixels}x${dm.heightPixels}", info["screen"])
        // Pins the map to nine keys, so adding or dropping one fails the test.
        assertEquals(9, info.size)
    }

    @Test
    fun isTvByUiModeOrLeanback() {
        // False until either the TV UI mode or the leanback feature is set.
        assertEquals(false, send("isTv"))
        val uiMode = activity.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        shadowOf(uiMode).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        assertEquals(true, send("isTv"))
        // The UI mode is reset first, so the next call shows leanback alone is enough.
        shadowOf(uiMode).setCurrentModeType(Configuration.UI_MODE_TYPE_NORMAL)
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        assertEquals(true, send("isTv"))
    }

    @Test
    fun pipEntersPictureInPicture() {
        assertEquals(true, send("pip"))
        assertTrue(activity.isInPictureInPictureMode)
    }

    @Test
    fun updatesDirIsMade() {
        // updatesDir returns the absolute path of cache/updates and creates that folder.
        assertEquals(File(activity.cacheDir, "updates").absolutePath, send("updatesDir"))
        assertTrue(File(activity.cacheDir, "updates").isDirectory)
    }

    @Test
    fun canInstallFollowsThePermission() {
        assertEquals(false, send("canInstall"))
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
        assertEquals(true, send("canInstall"))
    }

    @Test
    fun installSettingsOpensThisPackagesScreen() {
        assertEquals(true, send("installSettings"))
        // nextStartedActivity takes the intent off the shadow's queue.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, intent.action)
        // The data is a package: URI naming this app's id.
        assertEquals("package:me.mataa.zamantv", intent.dataString)
        // With checkActivities on, no activity resolves, and installSettings then replies false
        // instead of an error.
        shadowOf(activity.application).checkActivities(true)
        assertEquals(false, send("installSettings"))
    }

    @Test
    fun installStartsTheInstallerOnAContentUri() {
        // The file goes into the folder updatesDir returns, the one install accepts.
        val apk = File(send("updatesDir") as String, "app.apk").apply { writeText("apk") }
        assertEquals(true, send("install", "path" to apk.path))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The installer gets a content URI under the updates authority, with the file's path under
        // updates/.
        assertEquals("content://me.mataa.zamantv.updates/updates/app.apk", intent.dataString)
        assertEquals("application/vnd.android.package-archive", intent.type)
        // The read grant lets the installer open that content URI.
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun installRefusesFilesOutsideUpdatesAndReportsFailures() {
        val updates = File(send("updatesDir") as String)
        // updatesX shares the updates prefix, yet the error shows install refuses it.
        val sibling = File(activity.cacheDir, "updatesX/app.apk").apply { parentFile!!.mkdirs(); writeText("apk") }
        assertEquals("error missing", send("install", "path" to sibling.path))
        // A path that climbs out with .. into updatesX is refused too.
        assertEquals("error missing", send("install", "path" to "$updates/../updatesX/app.apk"))
        // A missing file and a missing path argument both give the same missing error.
        assertEquals("error missing", send("install", "path" to "$updates/none.apk"))
        assertEquals("error missing", send("install"))
        File(updates, "app.apk").writeText("apk")
        shadowOf(activity.application).checkActivities(true)
        // A file in the right place still fails with code install when no activity can take the
        // intent.
        assertEquals("error install", send("install", "path" to "$updates/app.apk"))
    }

    @Test
    fun unknownMethodIsNotImplemented() {
        // An unknown method name replies notImplemented, not an error.
        assertEquals("notImplemented", send("reboot"))
    }
}
