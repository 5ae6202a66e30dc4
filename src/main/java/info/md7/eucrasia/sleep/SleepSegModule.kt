package info.md7.eucrasia.sleep

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

// Activity-Recognition-Sleep-Segmente (opt-in). Eine Registrierung
// lebt in den Play-Services: der Receiver puffert die Segmente, bis
// die Seite `take` aufruft.
//
// `start` meldet die Registrierung an und merkt das Opt-in lokal,
// `stop` meldet ab und löscht es. Nach Boot/Update re-registriert der
// Receiver nur, wenn das Opt-in gesetzt ist.
class SleepSegModule(private val ctx: ReactApplicationContext) :
  ReactContextBaseJavaModule(ctx) {

  override fun getName() = NAME

  @ReactMethod
  fun status(promise: Promise) {
    try {
      val app = ctx.applicationContext
      promise.resolve(Arguments.createMap().apply {
        // Any result other than SUCCESS counts as no Play services, including states the user
        // could still fix.
        putBoolean(
          "play",
          GoogleApiAvailability.getInstance()
            .isGooglePlayServicesAvailable(app) == ConnectionResult.SUCCESS
        )
        putBoolean("granted", SleepSegReceiver.granted(app))
        putBoolean("on", SleepSegReceiver.isOn(app))
      })
    } catch (e: Exception) {
      promise.reject("E_SLEEP", e)
    }
  }

  @ReactMethod
  fun start(promise: Promise) {
    val app = ctx.applicationContext
    // The opt-in is stored only after Play services accept the registration. A missing permission
    // or a failed request resolves false, leaves the opt-in unset, and stops boot from retrying.
    SleepSegReceiver.subscribe(app) { ok ->
      if (ok) SleepSegReceiver.setOn(app, true)
      promise.resolve(ok)
    }
  }

  @ReactMethod
  fun stop(promise: Promise) {
    val app = ctx.applicationContext
    // The opt-in is cleared even if removal fails, because unsubscribe swallows errors. This
    // method always resolves true.
    SleepSegReceiver.unsubscribe(app)
    SleepSegReceiver.setOn(app, false)
    promise.resolve(true)
  }

  /** JSON-Array als String. */
  @ReactMethod
  fun take(promise: Promise) {
    try {
      // Each buffered segment is handed out once, since take empties the store.
      promise.resolve(SleepSegReceiver.take(ctx.applicationContext))
    } catch (e: Exception) {
      promise.reject("E_SLEEP", e)
    }
  }

  companion object {
    const val NAME = "SleepSeg"
  }
}
