package info.md7.eucrasia.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import info.md7.eucrasia.Js
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WidgetTest {
  @Test fun widgetUpdatesReachJs() {
    Js.startWorkManager()
    val widgets = listOf(DishesWidget::class.java, KcalWidget::class.java, MacrosWidget::class.java,
      MedsWidget::class.java, ShoppingWidget::class.java, TodayWidget::class.java, WaterWidget::class.java)
    widgets.forEachIndexed { i, w ->
      Js.app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
        .setComponent(ComponentName(Js.app, w))
        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(i + 1)))
    }
    Js.until { Js.tasks().size >= 7 }
    assertEquals(setOf("RNWidgetBackgroundTask"), Js.tasks().map { it.first }.toSet())
  }
}
