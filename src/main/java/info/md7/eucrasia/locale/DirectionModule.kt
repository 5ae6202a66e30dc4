package info.md7.eucrasia.locale

import com.facebook.react.ReactApplication
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.modules.i18nmanager.I18nUtil

/**
 * Lets the app apply a writing-direction (RTL) change live.
 * • Stores the RTL preference through I18nUtil (allowRTL / forceRTL).
 * • Then, on the UI thread, reloads the React host so the new direction takes effect,
 *   or recreates the current activity when no React host is available.
 */
class DirectionModule(private val ctx: ReactApplicationContext) : ReactContextBaseJavaModule(ctx) {
  companion object { const val NAME = "AppDirection" }
  override fun getName() = NAME

  @ReactMethod
  fun restart(rtl: Boolean) {
    val im = I18nUtil.instance
    // Both flags get the same value, so passing false also undoes an earlier forced RTL.
    im.allowRTL(ctx, rtl)
    im.forceRTL(ctx, rtl)
    // The preference is stored before the restart so the reloaded app reads the new direction. The
    // reload or recreate must run on the UI thread.
    UiThreadUtil.runOnUiThread {
      val app = ctx.applicationContext
      val host = (app as? ReactApplication)?.reactHost
      if (host != null) host.reload("Text direction changed")
      else ctx.currentActivity?.recreate()
    }
  }
}
