/*
 * Checks that the app boots under Robolectric from its own manifest and resources. It covers the
 * application class, resource ids, broadcast receivers, the tile service, the launcher activity,
 * each module's registered name and one call into Countries. Every test reaches the app through
 * Js, which reads the current Robolectric application, so each test sees its own MainApplication.
 */
package info.md7.eucrasia

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.service.quicksettings.TileService
import android.view.ViewGroup
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.ReadableArray
import info.md7.eucrasia.cgm.CgmReceiver
import info.md7.eucrasia.quick.QuickTileService
import info.md7.eucrasia.sleep.SleepSegReceiver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BootTest {
  @Test fun bootsThroughTheManifestWithRsOwnIds() {
    assertEquals(MainApplication::class.java, Js.app.javaClass)
    val res = Js.app.resources
    for (type in listOf(R.string::class.java, R.xml::class.java)) {
      // Reflects over R's generated fields and keeps only app_name, tile_* and widget* names. Each
      // id must resolve to an entry with the same name, which shows R's ids point into this app's
      // own resources.
      for (f in type.fields.filter { it.name == "app_name" || it.name.startsWith("tile_") || it.name.startsWith("widget") }) {
        assertEquals(f.name, res.getResourceEntryName(f.getInt(null)))
      }
    }
    assertEquals("AppTheme", res.getResourceEntryName(R.style.AppTheme))
    assertEquals("ic_tile_mark", res.getResourceEntryName(R.drawable.ic_tile_mark))
    val pm = Js.app.packageManager
    // Receivers are looked up by action inside this package only, so receivers from other packages
    // never count.
    fun receivers(action: String) = pm.queryBroadcastReceivers(Intent(action).setPackage(Js.app.packageName), 0)
      .map { it.activityInfo.name }
    assertEquals(listOf(CgmReceiver::class.java.name), receivers(CgmReceiver.XDRIP))
    assertEquals(listOf(SleepSegReceiver::class.java.name), receivers(Intent.ACTION_BOOT_COMPLETED))
    // Seven receivers in this package answer the widget update action.
    assertEquals(7, receivers(AppWidgetManager.ACTION_APPWIDGET_UPDATE).size)
    // single() fails unless exactly one service in the package handles the tile action.
    assertEquals(QuickTileService::class.java.name,
      pm.queryIntentServices(Intent(TileService.ACTION_QS_TILE).setPackage(Js.app.packageName), 0).single().serviceInfo.name)
  }

  @Test fun theLauncherOpensMainActivityHostingReactsRootView() {
    val launch = Js.app.packageManager.getLaunchIntentForPackage(Js.app.packageName)!!
    assertEquals(MainActivity::class.java.name, launch.component!!.className)
    val activity = Js.activity(launch).get()
    // ReactActivity makes itself the context's current activity once it is resumed, and setup()
    // reaches the resumed state.
    assertEquals(activity, Js.host.currentReactContext!!.currentActivity)
    assertEquals(ReactRootView::class.java, activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0).javaClass)
  }

  @Test fun everyModuleIsRegisteredUnderItsName() {
    val names = listOf("InstalledApps", "Cgm", "Coach", "FamilySync", "Countries", "AppDirection", "NfcTag",
      "ShareIntent", "SleepSeg", "SpeechLive", "AndroidWidget")
    // Each name must map to a module whose getName returns that same name.
    for (name in names) assertEquals(name, Js.module<com.facebook.react.bridge.NativeModule>(name).name)
  }

  @Test fun countriesInGerman() {
    val list = Js.call { Js.module<info.md7.eucrasia.locale.CountriesModule>("Countries").list("de", it) } as ReadableArray
    // first() throws if no row has code DE. The name field is in the requested language and en
    // holds the English name.
    val de = (0 until list.size()).map { list.getMap(it)!! }.first { it.getString("code") == "DE" }
    assertEquals("Deutschland", de.getString("name"))
    assertEquals("Germany", de.getString("en"))
  }
}
