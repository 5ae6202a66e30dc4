/*
 * Checks CoachModule's sound, speech, noise and keep-awake calls against Robolectric's records of
 * tones, text-to-speech and the window. Speech works only after prepare's engine reports success,
 * and prepare's promise resolves true or false. Noise is detected by finding a live thread that
 * runs CoachModule code. stop ends the noise, the speech and the keep-awake flag together.
 */
package info.md7.eucrasia.coach

import android.media.ToneGenerator
import android.speech.tts.TextToSpeech
import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
import info.md7.eucrasia.Js
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToneGenerator
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class CoachTest {
  private val coach get() = Js.module<CoachModule>("Coach")

  /**
   * Any live thread with a frame from CoachModule or its nested and lambda classes counts, since
   * all of their names start with the module's name.
   */
  private fun noiseRunning() = Thread.getAllStackTraces().keys
    .any { t -> t.stackTrace.any { it.className.startsWith(CoachModule::class.java.name) } }

  /** prepare, with the engine reporting [status] as it finishes starting. */
  private fun prepare(lang: String, status: Int = TextToSpeech.SUCCESS) = Js.call {
    coach.prepare(lang, it)
    // The engine's init is fired by hand after prepare, so the promise settles only once onInit
    // runs.
    shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(status)
  }

  @Test fun beepsAreTonesAndTheClickIsNot() {
    listOf("go", "rest", "end", "tick", "click").forEach(coach::beep)
    // Expected tones in call order: go, rest, end and tick each map to one tone and duration,
    // while click adds none.
    assertEquals(listOf(ToneGenerator.TONE_PROP_BEEP2 to 450L, ToneGenerator.TONE_PROP_ACK to 300L,
      ToneGenerator.TONE_CDMA_CONFIRM to 900L, ToneGenerator.TONE_PROP_BEEP to 150L),
      ShadowToneGenerator.getPlayedTones().map { it.type() to it.duration().toMillis() })
  }

  @Test fun spokenCuesOnlyOnceTheEngineIsReady() {
    ShadowTextToSpeech.addLanguageAvailability(Locale.GERMAN)
    assertEquals(false, prepare("de", TextToSpeech.ERROR))
    // This is said while no engine is ready, so it never reaches the spoken list.
    coach.say("early")
    assertEquals(true, prepare("de"))
    coach.say("los")
    coach.sayAt("leise", 0.25)
    val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
    assertEquals(listOf("los", "leise"), tts.spokenTextList)
    // sayAt passes its volume through the engine's volume parameter.
    assertEquals(0.25f, ShadowTextToSpeech.getLastParams()!!.getFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME))
    // Only German was made available, so an unknown language resolves false.
    assertEquals(false, Js.call { coach.prepare("xx", it) })
  }

  @Test fun noiseRunsUntilItsGainIsZero() {
    coach.noise(0.4)
    Js.until { noiseRunning() }
    coach.noise(0.7)
    // A gain of zero must end the noise thread. The 0.7 call before it is sent while the noise is
    // already running.
    coach.noise(0.0)
    Js.until { !noiseRunning() }
  }

  @Test fun stopEndsNoiseSpeechAndKeepAwake() {
    val window = Js.activity().get().window
    coach.keepAwake(true)
    // The window flag is checked only after the main looper has run the posted work.
    Js.idle()
    assertEquals(FLAG_KEEP_SCREEN_ON, window.attributes.flags and FLAG_KEEP_SCREEN_ON)
    prepare("en")
    coach.noise(0.4)
    Js.until { noiseRunning() }
    coach.stop()
    Js.idle()
    assertEquals(0, window.attributes.flags and FLAG_KEEP_SCREEN_ON)
    assertEquals(true, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isStopped)
    Js.until { !noiseRunning() }
  }
}
