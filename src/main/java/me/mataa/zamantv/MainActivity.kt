package me.mataa.zamantv

import android.app.Activity
import android.os.Bundle

import app.bridge.MessageHandler

import channel.MethodChannel

/**
 * Hosts the app: registers MessageHandler, with this activity as its payload, as the handler of the
 * app's method channel.
 */
class MainActivity : Activity() {

    val channel = MethodChannel("me.mataa.zamantv/app")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onMethodCall does not read the kind.
        channel.setMethodCallHandler(MessageHandler(0, this))
    }
}
