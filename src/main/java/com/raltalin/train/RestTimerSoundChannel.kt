/*
 * Answers Dart calls on one channel to play a short bundled beep, stop it, or fire a brief
 * vibration, replying with a Boolean success flag. At most one beep player is kept: each play
 * first stops the previous one, and mediaPlayer and focusRequest hold the current player and its
 * transient ducking focus. Whichever of completion, error or stop comes first releases the player,
 * abandons focus and clears the field if it still points at that player.
 */
package com.raltalin.train

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.VibrationEffect
import android.os.Vibrator
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class RestTimerSoundChannel(
    private val context: Context,
) : MethodChannel.MethodCallHandler {
    private var mediaPlayer: MediaPlayer? = null
    private var focusRequest: AudioFocusRequest? = null

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Unknown names get notImplemented, so Dart sees a MissingPluginException; stopMediaSound
        // always answers true.
        when (call.method) {
            "playMediaSound" -> result.success(playMediaSound())
            "stopMediaSound" -> {
                stopMediaSound()
                result.success(true)
            }
            "playHaptic" -> result.success(playHaptic())
            else -> result.notImplemented()
        }
    }

    /**
     * Returns false if the descriptor is null or any step throws; the catch then releases a
     * half-built player and gives back focus only if it was requested.
     */
    private fun playMediaSound(): Boolean {
        var player: MediaPlayer? = null
        var duckFocusRequested = false
        return try {
            // Stopping first matters because a second requestDuckFocus would overwrite
            // focusRequest and leave the earlier focus unreleased.
            stopMediaSound()
            val audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
            val descriptor = context.resources.openRawResourceFd(R.raw.beep) ?: return false
            requestDuckFocus(audioAttributes)
            duckFocusRequested = true
            player = MediaPlayer()
            player.apply {
                setAudioAttributes(audioAttributes)
                // The descriptor is closed as soon as setDataSource returns, before prepare.
                descriptor.use { descriptor ->
                    setDataSource(
                        descriptor.fileDescriptor,
                        descriptor.startOffset,
                        descriptor.length,
                    )
                }
                setOnCompletionListener { finishedPlayer ->
                    finishedPlayer.reset()
                    finishedPlayer.release()
                    abandonDuckFocus()
                    // Clears the field only if it still holds this player, so a newer player is
                    // not dropped.
                    if (mediaPlayer === finishedPlayer) {
                        mediaPlayer = null
                    }
                }
                setOnErrorListener { erroredPlayer, _, _ ->
                    erroredPlayer.reset()
                    erroredPlayer.release()
                    abandonDuckFocus()
                    if (mediaPlayer === erroredPlayer) {
                        mediaPlayer = null
                    }
                    // Returning true marks the error handled, so the completion listener does not
                    // also run.
                    true
                }
                // prepare() is synchronous, so the beep is loaded before start() and before
                // mediaPlayer is set.
                prepare()
                start()
            }
            // Stored only after start succeeds; otherwise the catch cleans up the local player.
            mediaPlayer = player
            true
        } catch (_: Exception) {
            player?.reset()
            player?.release()
            if (duckFocusRequested) {
                abandonDuckFocus()
            }
            false
        }
    }

    /**
     * Does nothing when no beep is held.
     */
    private fun stopMediaSound() {
        val player = mediaPlayer ?: return
        try {
            player.stop()
        } catch (_: Exception) {
            // Release below even if stop() fails.
        } finally {
            player.release()
            abandonDuckFocus()
            if (mediaPlayer === player) {
                mediaPlayer = null
            }
        }
    }

    private fun playHaptic(): Boolean {
        return try {
            val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            if (!vibrator.hasVibrator()) return false
            // A 60 ms pulse at amplitude 200 on the 1 to 255 scale.
            vibrator.vibrate(VibrationEffect.createOneShot(60, 200))
            true
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Requests transient focus that lets other audio lower its volume; the result is ignored, so
     * the beep plays even if focus is denied.
     */
    private fun requestDuckFocus(audioAttributes: AudioAttributes) {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
            .setAudioAttributes(audioAttributes)
            .setOnAudioFocusChangeListener { _ -> }
            .build()
        focusRequest = request
        audioManager.requestAudioFocus(request)
    }

    /**
     * Leaves the audio manager alone when no request is held, so every cleanup path can call it.
     */
    private fun abandonDuckFocus() {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val request = focusRequest
        if (request != null) {
            audioManager.abandonAudioFocusRequest(request)
        }
        focusRequest = null
    }

    companion object {
        private const val channelName = "com.raltalin.rest_timer_sound"

        /**
         * Each call installs a fresh handler, replacing any earlier one on this channel name.
         */
        fun register(messenger: BinaryMessenger, context: Context) {
            MethodChannel(messenger, channelName)
                .setMethodCallHandler(RestTimerSoundChannel(context.applicationContext))
        }
    }
}
