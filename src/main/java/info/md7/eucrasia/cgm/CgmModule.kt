package info.md7.eucrasia.cgm

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

/** Puente de la cola de lecturas CGM para el JS.
 *  - take(): DEVUELVE la cola (JSON Array de {t,mg,src}, snapshot de más
 *    antigua a más reciente) y la vacía. */
class CgmModule(private val ctx: ReactApplicationContext) :
  ReactContextBaseJavaModule(ctx) {

  override fun getName(): String = NAME

  @ReactMethod
  fun take(promise: Promise) {
    try {
      promise.resolve(CgmReceiver.take(ctx.applicationContext))
    } catch (e: Exception) {
      promise.reject("E_CGM", e)
    }
  }

  companion object {
    const val NAME = "Cgm"
  }
}
