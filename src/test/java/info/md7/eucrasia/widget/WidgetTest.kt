/*
 * Sends one ACTION_APPWIDGET_UPDATE broadcast for widget id 1 to the app's own package, and waits
 * until Js.tasks() holds at least seven entries. It then expects every entry to be named
 * RNWidgetBackgroundTask and their widgetName values to cover exactly the seven widgets listed.
 */
package info.md7.eucrasia.widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import info.md7.eucrasia.Js
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WidgetTest {
  @Test fun eachWidgetsUpdateReachesJs() {
    Js.startWorkManager()
    Js.app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(Js.app.packageName)
      .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(1)))
    Js.until { Js.tasks().size >= 7 }
    assertEquals(setOf("RNWidgetBackgroundTask"), Js.tasks().map { it.first }.toSet())
    assertEquals(setOf("DishesWidget", "KcalWidget", "MacrosWidget", "MedsWidget", "ShoppingWidget", "TodayWidget",
      "WaterWidget"), Js.tasks().map { it.second!!.getString("widgetName") }.toSet())
  }
}
