/*
 * Tests MainActivity's rest-timer sound channel under Robolectric by sending method calls through
 * the launched activity's engine messenger. It checks the replies, the states of media players,
 * audio focus and vibration. Replies are compared as lists such as listOf(true), and null marks a
 * method the channel does not implement.
 */
package com.raltalin.train

import android.content.Context
import android.media.AudioManager
import android.os.Vibrator
import io.flutter.plugin.common.MethodCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.ShadowMediaPlayer.State

/** Plays the Dart side: method calls go through the engine's messenger of the launched activity. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The shadow records the last focus request and the last abandoned one, which the tests
     * compare by identity.
     */
    private val audioManager = shadowOf(context.getSystemService(Context.AUDIO_SERVICE) as AudioManager)
    private val players = mutableListOf<ShadowMediaPlayer>()

    init {
        // Runs after the activity is built, so it records each player created by a later call; the
        // tests then check that player's state.
        ShadowMediaPlayer.setCreateListener { _, player -> players += player }
    }

    private fun call(method: String): Any? {
        // The initial value stays when no reply is given. The reply is read right after send, so
        // it must arrive during the call.
        var reply: Any? = "no reply"
        activity.flutterEngine.dartExecutor.binaryMessenger
            .send("com.raltalin.rest_timer_sound", MethodCall(method)) { reply = it }
        return reply
    }

    /** The device's decoder: it knows the bundled beep. */
    private fun decoderKnowsBeep() = ShadowMediaPlayer.setMediaInfoProvider { MediaInfo(150, 0) }

    @Test
    fun launchRegistersTheSoundChannel() {
        // stopMediaSound answers true even when nothing is playing, which shows the channel was
        // registered at launch.
        assertEquals(listOf(true), call("stopMediaSound"))
    }

    @Test
    fun playMediaSoundPlaysTheBeepWithDuckingFocus() {
        decoderKnowsBeep()
        assertEquals(listOf(true), call("playMediaSound"))
        // The single player that was created reached STARTED, so it prepared with the provided
        // media info.
        assertEquals(State.STARTED, players.single().state)
        // Focus is requested as transient with ducking allowed.
        assertEquals(
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK,
            audioManager.lastAudioFocusRequest.audioFocusRequest.focusGain
        )
    }

    @Test
    fun playMediaSoundFailsWhenThePlayerCannotPrepare() {
        // With no media info provider set, the player cannot prepare, and the call answers false.
        assertEquals(listOf(false), call("playMediaSound"))
        assertEquals(State.END, players.single().state)
        // The abandoned focus request is the very object that was requested.
        assertSame(audioManager.lastAudioFocusRequest.audioFocusRequest, audioManager.lastAbandonedAudioFocusRequest)
    }

    @Test
    fun stopMediaSoundReleasesThePlayerAndFocus() {
        decoderKnowsBeep()
        call("playMediaSound")
        assertEquals(listOf(true), call("stopMediaSound"))
        assertEquals(State.END, players.single().state)
        // Stopping ends the player and abandons the same focus request that playing took.
        assertSame(audioManager.lastAudioFocusRequest.audioFocusRequest, audioManager.lastAbandonedAudioFocusRequest)
    }

    @Test
    fun playHapticVibratesOnlyWithAVibrator() {
        val vibrator = shadowOf(context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
        assertEquals(listOf(true), call("playHaptic"))
        // The shadow records a vibration of 60 ms.
        assertEquals(60L, vibrator.milliseconds)
        vibrator.setHasVibrator(false)
        // Once the shadow reports no vibrator, playHaptic answers false.
        assertEquals(listOf(false), call("playHaptic"))
    }

    @Test
    fun unknownMethodIsNotImplemented() {
        // A method the channel does not know gets a null reply.
        assertNull(call("vibrateForever"))
    }
}
