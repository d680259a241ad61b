package me.mataa.zamantv

import java.io.File

import message.ChannelCall

import org.junit.Test
import org.junit.runner.RunWith

import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows

import reply.ChannelResult

/**
 * Starts the app: launches MainActivity under Robolectric and plays the Dart side, sending the app
 * channel each call named in -Dcalls and printing each reply. For install, the file named in -Dapk
 * is first copied into the updates folder, as the Dart side's download would.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        for (method in System.getProperty("calls", "").split(' ', ',').filter { it.isNotEmpty() }) {
            var arguments = emptyMap<String, Any?>()
            if (method == "install") {
                val apk = File(System.getProperty("apk", ""))
                val copy = File(activity.cacheDir, "updates/" + apk.name)
                if (apk.isFile) apk.copyTo(copy.apply { parentFile?.mkdirs() }, overwrite = true)
                arguments = mapOf("path" to copy.path)
            }
            activity.channel.invokeMethod(ChannelCall(method, arguments), object : ChannelResult {
                override fun success(result: Any?) = println("$method -> $result")
                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                    println("$method -> error $errorCode: $errorMessage")
                override fun notImplemented() = println("$method -> not implemented")
            })
        }
        generateSequence { Shadows.shadowOf(activity).nextStartedActivity }
            .forEach { println("started: ${it.action} ${it.data}") }
    }
}
