/*
 * Routes callbacks from several subsystems through one class: an integer kind picks the behaviour,
 * and a payload holds the object acted on. invoke replays stored events onto player or metrics
 * listeners. accept encodes or collects timed cue batches, and consume parses caption byte
 * streams. onResult turns channel replies into Result values or key-event outcomes, and
 * onMethodCall answers app channel calls using the activity held as payload. Kind and payload are
 * fixed at construction, so each instance must get the kind that matches the method it will
 * receive and the payload type that branch casts to, or a ClassCastException follows.
 */
package app.bridge

import analytics.MetricsListener

import channel.CallHandler
import channel.ReplyHandler

import com.google.common.collect.ImmutableList

import engine.BandwidthSample
import engine.PlayerEvents

import extractor.CaptionReader

import keyboard.KeyEventResult

import android.util.Log

import androidx.media3.common.C
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup
import androidx.media3.common.util.Consumer
import androidx.media3.common.util.ListenerSet
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.container.ReorderingBufferQueue
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.extractor.CeaUtil
import androidx.media3.extractor.text.CueEncoder
import androidx.media3.extractor.text.CuesWithTiming

import java.io.File
import java.io.IOException

import me.mataa.zamantv.MainActivity

import message.ChannelCall

import org.json.JSONException
import org.json.JSONObject

import pigeon.ChannelError

import reply.ChannelResult

import subtitle.SubtitleSample
import subtitle.SubtitleWriter

/**
 * One type serves all five interfaces, but each branch reads payload only as its own type, and
 * kinds a method does not list fall into that method's else branch.
 */
class MessageHandler(val kind: Int, val payload: Any?) : CallHandler, ListenerSet.Event<Any>, ReplyHandler, Consumer<Any>, ReorderingBufferQueue.OutputConsumer {

    // Listener events that only need their payload; the event time is not kept.
    constructor(eventTime: AnalyticsListener.EventTime?, payload: Any?, kind: Int) : this(kind, payload)

    /**
     * Fixes kind 17, which has no case in invoke, so it reaches the else branch there; the time
     * argument is dropped.
     */
    constructor(eventTime: AnalyticsListener.EventTime?, payload: Any?, time: Long) : this(17, payload)

    /**
     * Fixes kind 16 and keeps only mediaLoadData, so invoke later copies its data type into
     * ioErrorType; the event, error and cancel flag are not stored.
     */
    constructor(
        eventTime: AnalyticsListener.EventTime?,
        loadEventInfo: LoadEventInfo?,
        mediaLoadData: MediaLoadData?,
        error: IOException?,
        wasCanceled: Boolean,
    ) : this(16, mediaLoadData)

    /**
     * Applies the stored event to the listener, which must be a Player.Listener for kinds 7 to 12
     * and a MetricsListener for the rest.
     */
    override fun invoke(listener: Any) {
        when (kind) {
            7 -> (listener as Player.Listener).onMediaMetadataChanged(payload as MediaMetadata)
            8 -> (listener as Player.Listener).onAvailableCommandsChanged(payload as Player.Commands)
            9 -> (listener as Player.Listener).onCues(payload as CueGroup)
            // Reads media metadata from the events' owner at the moment invoke runs, not when
            // this handler was built.
            10 -> (listener as Player.Listener).onMediaMetadataChanged((payload as PlayerEvents).owner.mediaMetadata)
            11 -> (listener as Player.Listener).onTracksChanged(payload as Tracks)
            // Generic types are erased at runtime, so this cast checks only that payload is a
            // List, not its elements.
            12 -> (listener as Player.Listener).onCues(@Suppress("UNCHECKED_CAST") (payload as List<Cue>))
            // A later kind-14 event overwrites the stored error rather than adding to it.
            14 -> (listener as MetricsListener).pendingError = payload as PlaybackException
            // Adds to running totals, so samples of 100 ms and 50 ms raise totalLoadTimeMs by 150.
            15 -> (listener as MetricsListener).run {
                totalLoadTimeMs += (payload as BandwidthSample).loadTimeMs
                totalBytesLoaded += payload.bytesLoaded
            }
            16 -> (listener as MetricsListener).ioErrorType = (payload as MediaLoadData).dataType
            else -> listener as MetricsListener
        }
    }

    /**
     * Kind 2 encodes each CuesWithTiming batch into a sample on the SubtitleWriter payload; every
     * other kind appends the batch to an ImmutableList.Builder.
     */
    override fun accept(cuesWithTiming: Any) {
        when (kind) {
            // Inside run, samples, seekTimeUs and writeSample belong to the writer.
            2 -> (payload as SubtitleWriter).run {
                val sample = SubtitleSample(
                    (cuesWithTiming as CuesWithTiming).startTimeUs,
                    CueEncoder().encode(cuesWithTiming.cues, cuesWithTiming.durationUs)
                )
                // Every sample is stored, even one not written now, so the list is complete
                // whatever the seek position.
                samples.add(sample)
                // An unset seekTimeUs writes every sample; otherwise a batch is written only if it
                // ends at or after the seek time, so seek 5000000 skips a batch ending at 4000000
                // and writes one ending at 6000000.
                if (seekTimeUs == C.TIME_UNSET || cuesWithTiming.endTimeUs >= seekTimeUs) {
                    writeSample(sample)
                }
            }

            else -> @Suppress("UNCHECKED_CAST") (payload as ImmutableList.Builder<CuesWithTiming>).add(cuesWithTiming as CuesWithTiming)
        }
    }

    /**
     * Parses caption bytes stamped with the given time into the CaptionReader's outputs, as SEI
     * for kind 19 and as cc_data for any other kind.
     */
    override fun consume(time: Long, buffer: ParsableByteArray) {
        when (kind) {
            19 -> CeaUtil.consume(time, buffer, (payload as CaptionReader).outputs)
            else -> CeaUtil.consumeCcData(time, buffer, (payload as CaptionReader).outputs)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onResult(reply: Any?) {
        when (kind) {
            // The payload here is another MessageHandler; inside run, payload means that inner
            // handler's payload, which must be a KeyEventResult.
            5 -> (payload as MessageHandler).run {
                var handled = false
                // A null reply completes the key event as not handled.
                if (reply != null) {
                    try {
                        handled = (reply as JSONObject).getBoolean("handled")
                    } catch (e: JSONException) {
                        // getBoolean throws JSONException when the key is missing or not a
                        // boolean; the exception is logged and handled stays false.
                        Log.e(
                            "KeyEventChannel",
                            "Unable to unpack JSON message: $e"
                        )
                    }
                }
                (payload as KeyEventResult).complete(
                    handled
                )
            }

            // Pigeon reply decoding: a list of two or more items carries error code, message and
            // details in that order, and a shorter list, even an empty one, means success with no
            // value.
            23 -> (payload as (Result<Unit>) -> Unit).run {
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        // Items 0 and 1 must be strings and item 2 a string or null.
                        val code = reply[0] as String
                        val message = reply[1] as String
                        val details = reply[2] as String?
                        invoke(Result.failure(ChannelError(code, message, details)))
                    } else {
                        invoke(Result.success<Unit>(Unit))
                    }
                } else {
                    // Any non-list reply, including null, becomes a channel-error with empty
                    // details whose message names the channel.
                    invoke(
                        Result.failure(
                            ChannelError(
                                "channel-error",
                                "Unable to establish connection on channel: \'dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference\'.",
                                ""
                            )
                        )
                    )
                }
            }

            // Same decoding as kind 23; kinds 25 to 28 repeat it, differing only in the channel
            // named in the connection error.
            24 -> (payload as (Result<Unit>) -> Unit).run {
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val message = reply[1] as String
                        val details = reply[2] as String?
                        invoke(Result.failure(ChannelError(code, message, details)))
                    } else {
                        invoke(Result.success<Unit>(Unit))
                    }
                } else {
                    invoke(
                        Result.failure(
                            ChannelError(
                                "channel-error",
                                "Unable to establish connection on channel: \'dev.flutter.pigeon.webview_flutter_android.AndroidMessage.pigeon_newInstance\'.",
                                ""
                            )
                        )
                    )
                }
            }

            25 -> (payload as (Result<Unit>) -> Unit).run {
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val message = reply[1] as String
                        val details = reply[2] as String?
                        invoke(Result.failure(ChannelError(code, message, details)))
                    } else {
                        invoke(Result.success<Unit>(Unit))
                    }
                } else {
                    invoke(
                        Result.failure(
                            ChannelError(
                                "channel-error",
                                "Unable to establish connection on channel: \'dev.flutter.pigeon.webview_flutter_android.Certificate.pigeon_newInstance\'.",
                                ""
                            )
                        )
                    )
                }
            }

            26 -> (payload as (Result<Unit>) -> Unit).run {
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val message = reply[1] as String
                        val details = reply[2] as String?
                        invoke(Result.failure(ChannelError(code, message, details)))
                    } else {
                        invoke(Result.success<Unit>(Unit))
                    }
                } else {
                    invoke(
                        Result.failure(
                            ChannelError(
                                "channel-error",
                                "Unable to establish connection on channel: \'dev.flutter.pigeon.webview_flutter_android.ClientCertRequest.pigeon_newInstance\'.",
                                ""
                            )
                        )
                    )
                }
            }

            27 -> (payload as (Result<Unit>) -> Unit).run {
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val message = reply[1] as String
                        val details = reply[2] as String?
                        invoke(Result.failure(ChannelError(code, message, details)))
                    } else {
                        invoke(Result.success<Unit>(Unit))
                    }
                } else {
                    invoke(
                        Result.failure(
                            ChannelError(
                                "channel-error",
                                "Unable to establish connection on channel: \'dev.flutter.pigeon.webview_flutter_android.ConsoleMessage.pigeon_newInstance\'.",
                                ""
                            )
                        )
                    )
                }
            }

            28 -> (payload as (Result<Unit>) -> Unit).run {
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val message = reply[1] as String
                        val details = reply[2] as String?
                        invoke(Result.failure(ChannelError(code, message, details)))
                    } else {
                        invoke(Result.success<Unit>(Unit))
                    }
                } else {
                    invoke(
                        Result.failure(
                            ChannelError(
                                "channel-error",
                                "Unable to establish connection on channel: \'dev.flutter.pigeon.webview_flutter_android.CookieManager.pigeon_newInstance\'.",
                                ""
                            )
                        )
                    )
                }
            }

            else -> (payload as (Result<Unit>) -> Unit).run {
                // Every unlisted kind also lands here, so its connection failure names the
                // CustomViewCallback channel.
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val message = reply[1] as String
                        val details = reply[2] as String?
                        invoke(Result.failure(ChannelError(code, message, details)))
                    } else {
                        invoke(Result.success<Unit>(Unit))
                    }
                } else {
                    invoke(
                        Result.failure(
                            ChannelError(
                                "channel-error",
                                "Unable to establish connection on channel: \'dev.flutter.pigeon.webview_flutter_android.CustomViewCallback.pigeon_newInstance\'.",
                                ""
                            )
                        )
                    )
                }
            }
        }
    }

    /**
     * Answers channel method calls using the MainActivity held as payload; the cast happens before
     * dispatch, and unknown names reply notImplemented.
     */
    override fun onMethodCall(call: ChannelCall, result: ChannelResult) {
        val activity = payload as MainActivity
        when (call.method) {
            "info" -> {
                // Flags 0 asks for no extra package details; only version fields are read.
                val pi = activity.packageManager.getPackageInfo(activity.packageName, 0)
                // Below Android P the int versionCode is widened to Long so build has one type on
                // all versions.
                val build = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)
                    pi.longVersionCode else @Suppress("DEPRECATION") pi.versionCode.toLong()
                val dm = activity.resources.displayMetrics
                // A missing versionName or empty ABI list becomes an empty string so every key is
                // present; screen reads like 1920x1080 from current display metrics.
                result.success(mapOf(
                    "version" to (pi.versionName ?: ""),
                    "build" to build,
                    "release" to android.os.Build.VERSION.RELEASE,
                    "sdk" to android.os.Build.VERSION.SDK_INT,
                    "brand" to android.os.Build.MANUFACTURER,
                    "model" to android.os.Build.MODEL,
                    "abi" to (android.os.Build.SUPPORTED_ABIS.firstOrNull() ?: ""),
                    "screen" to "${dm.widthPixels}x${dm.heightPixels}",
                    "language" to java.util.Locale.getDefault().toLanguageTag(),
                ))
            }

            "isTv" -> {
                // Android TV: UI mode TELEVISION, o leanback özelliği.
                val uiMode = activity.getSystemService(android.content.Context.UI_MODE_SERVICE) as android.app.UiModeManager
                // Either test alone marks the device as a TV.
                val tv = uiMode.currentModeType == android.content.res.Configuration.UI_MODE_TYPE_TELEVISION ||
                    activity.packageManager.hasSystemFeature(android.content.pm.PackageManager.FEATURE_LEANBACK)
                result.success(tv)
            }

            "pip" -> {
                // The picture-in-picture builder needs API 26, so older devices reply false
                // without trying.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    val params = android.app.PictureInPictureParams.Builder()
                        .setAspectRatio(android.util.Rational(16, 9))
                        .build()
                    // Replies with whether the activity actually entered picture-in-picture.
                    result.success(activity.enterPictureInPictureMode(params))
                } else {
                    result.success(false)
                }
            }

            // --- Uygulama güncelleme ---
            "updatesDir" -> {
                // mkdirs runs on every call so the directory exists; its result is ignored, and an
                // existing directory is left as it is.
                val dir = File(activity.cacheDir, "updates").apply { mkdirs() }
                result.success(dir.absolutePath)
            }

            "canInstall" -> {
                // Below API 26 the reply is true without asking the package manager, since
                // canRequestPackageInstalls needs API 26.
                val ok = android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O ||
                    activity.packageManager.canRequestPackageInstalls()
                result.success(ok)
            }

            "installSettings" -> {
                // Opens this package's unknown-sources settings screen; a failure to start it
                // replies false, not an error.
                try {
                    val intent = android.content.Intent(
                        android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        android.net.Uri.parse("package:" + activity.packageName),
                    )
                    activity.startActivity(intent)
                    result.success(true)
                } catch (e: Exception) {
                    result.success(false)
                }
            }

            "install" -> {
                try {
                    // A missing path becomes an empty string, which fails the isFile check below.
                    val path = call.argument("path") as String? ?: ""
                    val file = File(path)
                    // Yalnız uygulamanın updates dizininden indirilen APK kurulabilir.
                    val updatesDir = File(activity.cacheDir, "updates").canonicalPath
                    // Canonical paths resolve .. and symlinks before the prefix test, and the
                    // trailing separator stops a sibling such as updatesX from matching; either
                    // failure replies with error missing and returns.
                    if (!file.isFile || !file.canonicalPath.startsWith(updatesDir + File.separator)) {
                        result.error("missing", "no update file", null); return
                    }
                    // getUriForFile throws when no provider with this authority covers the file,
                    // and the catch reports that as an install error.
                    val uri = androidx.core.content.FileProvider.getUriForFile(
                        activity, activity.packageName + ".updates", file,
                    )
                    // The read grant lets the installer open the content URI, and NEW_TASK is
                    // added to the start flags.
                    val intent = android.content.Intent(android.content.Intent.ACTION_VIEW)
                        .setDataAndType(uri, "application/vnd.android.package-archive")
                        .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK or android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    activity.startActivity(intent)
                    // true means the installer was started, not that installation finished.
                    result.success(true)
                } catch (e: Exception) {
                    result.error("install", e.message, null)
                }
            }

            else -> result.notImplemented()
        }
    }
}
