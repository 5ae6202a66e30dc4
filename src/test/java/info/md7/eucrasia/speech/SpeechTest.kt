/*
 * Robolectric tests of SpeechModule, looked up as "SpeechLive", driven through Robolectric's
 * ShadowSpeechRecognizer. installRecognizer registers a service with a RecognitionService intent
 * filter, which is what switches isAvailable from false to true. start passes a locale and a
 * session number to speech.start, then returns the shadow of the newest SpeechRecognizer so a test
 * can fire its callbacks. events() keeps only the "emit" calls for SpeechModule.EVENT and reduces
 * each map to its type, its session, and its text or code. The tests cover availability, the full
 * event sequence of one session, dropping a superseded session's callbacks, and rejection when no
 * recognizer exists.
 */
package info.md7.eucrasia.speech

import android.content.ComponentName
import android.content.IntentFilter
import android.os.Bundle
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import com.facebook.react.bridge.ReadableMap
import info.md7.eucrasia.Js
import info.md7.eucrasia.Js.Rejected
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer

@RunWith(RobolectricTestRunner::class)
class SpeechTest {
  private val speech get() = Js.module<SpeechModule>("SpeechLive")

  private fun installRecognizer() {
    val service = ComponentName("org.asr", "org.asr.Recognizer")
    shadowOf(Js.app.packageManager).addServiceIfNotPresent(service)
    shadowOf(Js.app.packageManager).addIntentFilterForService(service, IntentFilter(RecognitionService.SERVICE_INTERFACE))
  }

  /**
   * The session number is passed as a Double, and the shadow returned belongs to the most recently
   * created recognizer, so each start needs a fresh recognizer to target.
   */
  private fun start(session: Int) = Js.call { speech.start("es-ES", session.toDouble(), it) }
    .also { Js.idle() }.let { shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()) }

  private fun text(t: String) = Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(t)) }

  /**
   * Each event becomes a list of type, session, and text (or else code); with neither key the
   * third element is null, e.g. a ready event for session 7 gives ready, 7, null.
   */
  private fun events() = Js.calls.filter { it.method == "emit" && it.args[0] == SpeechModule.EVENT }
    .map { it.args[1] as ReadableMap }.map { listOf(it.getString("type"), it.getInt("session")) + (it.toHashMap()["text"] ?: it.toHashMap()["code"]) }

  @Test fun availabilityFollowsTheInstalledRecognizer() {
    assertEquals(false, Js.call { speech.isAvailable(it) })
    installRecognizer()
    assertEquals(true, Js.call { speech.isAvailable(it) })
  }

  @Test fun liveSessionSendsEventsToJs() {
    installRecognizer()
    val rec = start(7)
    rec.triggerOnReadyForSpeech(Bundle())
    rec.triggerOnRmsChanged(4f)
    rec.triggerOnPartialResults(text("ho"))
    // A blank partial result is expected to emit nothing: the assertion below holds a single
    // partial event, "ho".
    rec.triggerOnPartialResults(text(" "))
    rec.triggerOnEndOfSpeech()
    // The final text " hola " is expected to arrive trimmed as "hola", and the recognizer is
    // expected to be destroyed once results arrive.
    rec.triggerOnResults(text(" hola "))
    assertEquals(listOf(listOf("ready", 7, null), listOf("rms", 7, null), listOf("partial", 7, "ho"),
      listOf("end", 7, null), listOf("final", 7, "hola")), events())
    assertTrue(rec.isDestroyed)
  }

  @Test fun anOlderSessionsCallbacksAreIgnored() {
    installRecognizer()
    val old = start(1)
    val now = start(2)
    // Results from session 1's recognizer after session 2 has started must emit nothing; only
    // session 2's error is expected, with its code compared as a Double.
    old.triggerOnResults(text("old"))
    now.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)
    assertEquals(listOf(listOf("error", 2, SpeechRecognizer.ERROR_NO_MATCH.toDouble())), events())
  }

  @Test fun startWithoutARecognizerIsRejected() {
    assertEquals(Rejected("unavailable"), Js.call { speech.start("es", 1.0, it) })
  }
}
