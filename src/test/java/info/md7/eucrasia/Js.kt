package info.md7.eucrasia

import android.content.Intent
import android.os.Looper
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.work.impl.WorkManagerImpl
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.react.StandInReactHost
import java.lang.reflect.Proxy

/** Plays JS's part: takes modules from the app's React host and calls them with a Promise. */
object Js {
  /** What a promise was rejected with. */
  data class Rejected(val code: String)

  val app get() = RuntimeEnvironment.getApplication() as MainApplication
  val host get() = (app as ReactApplication).reactHost!!
  val calls get() = StandInReactHost.jsCalls(app).toList()

  @Suppress("UNCHECKED_CAST")
  fun <T : NativeModule> module(name: String): T = host.currentReactContext!!.getNativeModule(name) as T

  fun idle() = shadowOf(Looper.getMainLooper()).idle()

  /** Runs the main looper until [cond] holds, for work that other threads finish. */
  fun until(cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!cond()) { check(System.currentTimeMillis() < end) { "timed out" }; idle(); Thread.sleep(10) }
  }

  /** Android's part of starting WorkManager: the manifest's startup provider. */
  fun startWorkManager() {
    // WorkManager and androidx.startup keep process-wide singletons, and every test has a new app.
    WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
    AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    WorkManagerImpl.setDelegate(null)
    Robolectric.setupContentProvider(InitializationProvider::class.java, "info.md7.eucrasia.androidx-startup")
  }

  /** MainActivity started from [intent]; once resumed, ReactActivity makes it current. */
  fun activity(intent: Intent = Intent()): ActivityController<MainActivity> =
    Robolectric.buildActivity(MainActivity::class.java, intent).setup()

  fun tasks() = calls.filter { it.method == "startHeadlessTask" }.map { it.args[1] to it.args[2] as ReadableMap? }

  /** Calls [block] with a promise and waits (running the main looper) until it settles. */
  fun call(block: (Promise) -> Unit): Any? {
    val done = java.util.concurrent.CountDownLatch(1)
    var out: Any? = null
    val promise = Proxy.newProxyInstance(Promise::class.java.classLoader, arrayOf(Promise::class.java)) { _, m, a ->
      if (done.count > 0L) {
        out = if (m.name == "resolve") a?.getOrNull(0)
        else Rejected(if (m.parameterTypes.size > 1 && a[0] is String) a[0] as String else "EUNSPECIFIED")
        done.countDown()
      }
      null
    } as Promise
    block(promise)
    until { done.count == 0L }
    return out
  }
}
