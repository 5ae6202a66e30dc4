package info.md7.eucrasia

import android.app.Activity
import android.view.ViewGroup
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReadableArray
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Starts the app under Robolectric from its manifest and opens the activity of its launcher intent, as
 * Android does. Then it plays JS's part: asks the React host for each module the app registers, then
 * calls Countries.list("de") with a Promise.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
  @Test fun start() {
    val app = RuntimeEnvironment.getApplication()
    println("app: ${app.javaClass.name}")
    val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val screen = Class.forName(launch.component!!.className) as Class<Activity>
    val activity = Robolectric.buildActivity(screen, launch).setup().get()
    val context = (app as ReactApplication).reactHost!!.currentReactContext!!
    println("current activity: ${context.currentActivity?.javaClass?.name}")
    println("its content view: ${activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0).javaClass.name}")
    for (name in listOf("InstalledApps", "Cgm", "Coach", "FamilySync", "Countries", "AppDirection", "NfcTag",
      "ShareIntent", "SleepSeg", "SpeechLive", "AndroidWidget")) {
      println("module %-14s -> %s".format(name, context.getNativeModule(name)?.javaClass?.name))
    }
    val countries = context.getNativeModule("Countries") as info.md7.eucrasia.locale.CountriesModule
    countries.list("de", PromiseImpl(Callback { args ->
      val list = args[0] as ReadableArray
      println("Countries.list(\"de\"): ${list.size()} countries, e.g.")
      for (i in listOf(0, 1, 2, 3, 4)) list.getMap(i)!!.let { println("  ${it.getString("code")}  ${it.getString("name")}  (${it.getString("en")})") }
    }, Callback { args -> println("Countries.list failed: ${args.toList()}") }))
  }
}
