/*
 * Tests QuickTileService as System UI would bind it, and QuickWorker; both end in a RationQuick
 * headless task in JS. A tap on the tile changes its subtitle and the task follows with an action
 * and a source. WorkManager is restarted before each test because it keeps process-wide state.
 */
package info.md7.eucrasia.quick

import android.content.Intent
import android.os.Binder
import android.os.Bundle
import android.service.quicksettings.IQSService
import android.service.quicksettings.TileService
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import info.md7.eucrasia.Js
import info.md7.eucrasia.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class QuickTest {
  @Before fun start() = Js.startWorkManager()

  /** The tile as System UI binds it, on a lock screen that is [secure] or not, and locked. */
  private fun tile(secure: Boolean): QuickTileService {
    // Answers isSecure with the secure argument, every other boolean method with false and all
    // remaining methods with null.
    val systemUi = Proxy.newProxyInstance(IQSService::class.java.classLoader, arrayOf(IQSService::class.java)) { _, m, _ ->
      if (m.name == "isSecure") secure else if (m.returnType == Boolean::class.javaPrimitiveType) false else null
    } as IQSService
    // attachInterface makes queryLocalInterface return the proxy, so the service calls it directly
    // with no remote binder.
    val binder = Binder().apply { attachInterface(systemUi, IQSService::class.java.name) }
    // The binder travels in the bind intent under TileService.EXTRA_SERVICE, where a tile service
    // looks for it.
    val bind = Intent().putExtras(Bundle().apply { putBinder(TileService.EXTRA_SERVICE, binder) })
    // Locked after binding, so each test starts on a locked lock screen.
    return Robolectric.buildService(QuickTileService::class.java, bind).create().bind().get()
      .also { shadowOf(it).setLocked(true) }
  }

  /**
   * Waits until a task appears; single() then fails if more than one was started.
   */
  private fun task() = Js.until { Js.tasks().isNotEmpty() }.let { Js.tasks().single() }

  @Test fun tileTapRunsTheQuickTaskInJs() {
    val tile = tile(secure = false)
    tile.onStartListening()
    assertEquals(Js.app.getString(R.string.tile_water), tile.qsTile.label)
    assertEquals(Js.app.getString(R.string.tile_subtitle), tile.qsTile.subtitle)
    tile.onClick()
    // The subtitle switches to the done text on click.
    assertEquals(Js.app.getString(R.string.tile_done), tile.qsTile.subtitle)
    // The lock screen is not secure, so the tile stays locked and the task still runs.
    assertTrue(tile.isLocked)
    val (name, data) = task()
    assertEquals("RationQuick", name)
    assertEquals("water", data!!.getString("action"))
    assertEquals("tile", data.getString("source"))
  }

  @Test fun secureLockScreenUnlocksFirst() {
    val tile = tile(secure = true)
    tile.onClick()
    // On a secure lock screen the tile ends unlocked, and the task still runs.
    assertFalse(tile.isLocked)
    assertEquals("RationQuick", task().first)
  }

  @Test fun workerDefaultsWhenItsDataLacksKeys() {
    WorkManager.getInstance(Js.app).enqueue(OneTimeWorkRequest.from(QuickWorker::class.java))
    // Enqueued with no input data, the worker falls back to the action water and an empty source.
    val data = task().second!!
    assertEquals("water", data.getString("action"))
    assertEquals("", data.getString("source"))
  }
}
