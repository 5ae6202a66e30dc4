/*
 * Runs Android's SpeechRecognizer for JS without a dialog and reports its progress as events.
 * start, stop, cancel and invalidate post their work to the main looper. start tears down any
 * earlier recognizer, stores the new session id and starts a fresh recognizer whose Listener
 * carries that id. Each callback compares that id with session, so a replaced recognizer's late
 * callbacks are dropped. A final result or an error destroys the recognizer.
 */
package info.md7.eucrasia.speech

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap

// Live speech recognition via the built-in Android SpeechRecognizer,
// without a dialog. Partial and final results are sent to JS as
// "SpeechLive" device events, tagged with the session id.
class SpeechModule(private val ctx: ReactApplicationContext) :
  ReactContextBaseJavaModule(ctx) {

  /**
   * Work on the recognizer is posted here, since SpeechRecognizer must be called on the main
   * application thread.
   */
  private val main = Handler(Looper.getMainLooper())
  /**
   * The one live recognizer, or null when none is running; only start and destroy change it.
   */
  private var rec: SpeechRecognizer? = null
  private var session = 0

  /**
   * Skips the event when no React instance is active and swallows emit errors, so a failed send
   * never reaches the caller.
   */
  private fun emit(type: String, s: Int, fill: ((WritableMap) -> Unit)? = null) {
    if (!ctx.hasActiveReactInstance()) return
    val m = Arguments.createMap()
    m.putString("type", type)
    m.putInt("session", s)
    fill?.invoke(m)
    try {
      ctx.emitDeviceEvent(EVENT, m)
    } catch (_: Exception) {
    }
  }

  override fun getName() = NAME

  @ReactMethod
  fun isAvailable(promise: Promise) {
    try {
      promise.resolve(SpeechRecognizer.isRecognitionAvailable(ctx))
    } catch (e: Exception) {
      promise.resolve(false)
    }
  }

  @ReactMethod
  fun start(lang: String, sessionId: Double, promise: Promise) {
    // JS numbers arrive as Double; toInt truncates, so 7.9 becomes session 7.
    val s = sessionId.toInt()
    main.post {
      try {
        // Clears the previous recognizer and takes the new id before the availability check, so an
        // old Listener turns stale even if this start is rejected.
        destroy()
        session = s
        if (!SpeechRecognizer.isRecognitionAvailable(ctx)) {
          promise.reject("unavailable", "No speech recognition service")
          return@post
        }
        val r = SpeechRecognizer.createSpeechRecognizer(ctx)
        r.setRecognitionListener(Listener(s))
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
          putExtra(
            RecognizerIntent.EXTRA_LANGUAGE_MODEL,
            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
          )
          putExtra(RecognizerIntent.EXTRA_LANGUAGE, lang)
          putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, lang)
          putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
          putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
          putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, ctx.packageName)
          // Let the user pause up to 3 s without ending the turn.
          putExtra(
            RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS,
            3000L
          )
          putExtra(
            RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS,
            3000L
          )
        }
        // Stored before startListening, so if that call throws, the catch below still destroys
        // this recognizer.
        rec = r
        r.startListening(intent)
        promise.resolve(true)
      } catch (e: Exception) {
        destroy()
        promise.reject("start", e.message ?: "start failed", e)
      }
    }
  }

  @ReactMethod
  fun stop() {
    // rec stays set here; the recognizer is released once onResults or onError runs.
    main.post {
      try {
        rec?.stopListening()
      } catch (_: Exception) {
      }
    }
  }

  @ReactMethod
  fun cancel() {
    main.post {
      try {
        rec?.cancel()
      } catch (_: Exception) {
      }
      destroy()
    }
  }

  @ReactMethod
  fun addListener(eventName: String) {
    // Required by the JS NativeEventEmitter; events are emitted manually
    // via emitDeviceEvent.
  }

  @ReactMethod
  fun removeListeners(count: Double) {
  }

  /**
   * rec is cleared before destroy, so a throwing destroy still leaves no stale reference and a
   * second call returns at once.
   */
  private fun destroy() {
    val r = rec ?: return
    rec = null
    try {
      r.destroy()
    } catch (_: Exception) {
    }
  }

  override fun invalidate() {
    main.post { destroy() }
    super.invalidate()
  }

  /**
   * Yields the first candidate, trimmed, or an empty string when the bundle or its list is missing
   * or empty.
   */
  private fun firstText(b: Bundle?): String =
    b?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
      ?.firstOrNull()?.trim() ?: ""

  private inner class Listener(private val s: Int) : RecognitionListener {
    private var lastRms = 0L

    // Ignore callbacks from a recognizer of an older session.
    private fun current() = s == session

    override fun onReadyForSpeech(params: Bundle?) {
      if (current()) emit("ready", s)
    }

    override fun onBeginningOfSpeech() {
      if (current()) emit("begin", s)
    }

    override fun onRmsChanged(db: Float) {
      if (!current()) return
      val now = SystemClock.uptimeMillis()
      // Sends at most one rms event per 100 ms: callbacks at 1000, 1050 and 1120 ms send only at
      // 1000 and 1120.
      if (now - lastRms < 100) return
      lastRms = now
      emit("rms", s) { it.putDouble("db", db.toDouble()) }
    }

    override fun onBufferReceived(buffer: ByteArray?) {}

    override fun onEndOfSpeech() {
      if (current()) emit("end", s)
    }

    override fun onError(errorCode: Int) {
      if (!current()) return
      emit("error", s) { it.putInt("code", errorCode) }
      destroy()
    }

    override fun onResults(results: Bundle?) {
      if (!current()) return
      val t = firstText(results)
      emit("final", s) { it.putString("text", t) }
      destroy()
    }

    override fun onPartialResults(partialResults: Bundle?) {
      if (!current()) return
      val t = firstText(partialResults)
      if (t.isNotEmpty()) emit("partial", s) { it.putString("text", t) }
    }

    override fun onEvent(eventType: Int, params: Bundle?) {}
  }

  companion object {
    const val NAME = "SpeechLive"
    const val EVENT = "SpeechLive"
  }
}
