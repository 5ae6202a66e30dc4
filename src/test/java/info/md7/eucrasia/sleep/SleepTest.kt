/*
 * Tests SleepSegModule and SleepSegReceiver with a Play Services package installed into
 * Robolectric and sleep segments delivered through ActivityRecognitionClient.deliverSleepSegments.
 * status reports Play Services, permission and opt-in, while start and stop switch the
 * subscription and the opt-in. Delivered segments queue until take drains them as a JSON array. On
 * boot, the receiver subscribes again only if opt-in was stored.
 */
package info.md7.eucrasia.sleep

import android.Manifest
import android.content.Intent
import android.content.pm.PackageInfo
import com.facebook.react.bridge.ReadableMap
import com.google.android.gms.location.ActivityRecognitionClient
import com.google.android.gms.location.SleepSegmentEvent
import info.md7.eucrasia.Js
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SleepTest {
  private val sleep get() = Js.module<SleepSegModule>("SleepSeg")

  /**
   * Flattens status to the list play, granted, on for compact comparisons.
   */
  private fun status() = (Js.call { sleep.status(it) } as ReadableMap)
    .let { listOf(it.getBoolean("play"), it.getBoolean("granted"), it.getBoolean("on")) }

  /**
   * Play Services counts as present once its package is installed. The permission can be left out
   * to test refusal.
   */
  private fun playServices(permission: Boolean = true) {
    shadowOf(Js.app.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })
    if (permission) shadowOf(Js.app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
  }

  /**
   * Each segment starts at the given millisecond and lasts one hour. The tests compare the
   * returned count, which is 1 while subscribed and 0 otherwise.
   */
  private fun deliver(vararg segments: Long) = ActivityRecognitionClient.deliverSleepSegments(Js.app,
    segments.map { SleepSegmentEvent(it, it + 3_600_000, 0) }).also { Js.idle() }

  /**
   * Keeps only each segment's start time, s.
   */
  private fun take() = JSONArray(Js.call { sleep.take(it) } as String)
    .let { a -> (0 until a.length()).map { a.getJSONObject(it).getLong("s") } }

  @Test fun statusTellsPlayServicesPermissionAndOptIn() {
    // Nothing installed, nothing granted and not opted in.
    assertEquals(listOf(false, false, false), status())
    playServices()
    // Present and granted, but on stays false until start is called.
    assertEquals(listOf(true, true, false), status())
  }

  @Test fun startAndStopUpdates() {
    playServices()
    assertEquals(true, Js.call { sleep.start(it) })
    assertEquals(listOf(true, true, true), status())
    assertEquals(1, deliver(1000))
    assertEquals(true, Js.call { sleep.stop(it) })
    assertEquals(false, status()[2])
    // After stop, nothing receives the segments.
    assertEquals(0, deliver(2000))
  }

  @Test fun startFailsWithoutPermissionOrPlayServices() {
    shadowOf(Js.app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
    // Permission alone is not enough, since Play Services is still missing.
    assertEquals(false, Js.call { sleep.start(it) })
    playServices(permission = false)
    shadowOf(Js.app).denyPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
    // Play Services without the permission fails too, and opt-in stays off.
    assertEquals(false, Js.call { sleep.start(it) })
    assertEquals(false, status()[2])
  }

  @Test fun deliveredSegmentsReachJsOnce() {
    playServices()
    Js.call { sleep.start(it) }
    deliver(1000, 5000)
    assertEquals(listOf(1000L, 5000L), take())
    // take drains the queue, so a second call returns an empty array.
    assertEquals(emptyList<Long>(), take())
  }

  @Test fun queueDropsRepeatsAndKeepsTheNewest60() {
    playServices()
    Js.call { sleep.start(it) }
    // Worked case: 61 segments starting at 0..600 ms in steps of 10, then 600 again. The repeat is
    // dropped and the oldest, 0, falls off, which leaves 10..600.
    deliver(*LongArray(61) { it * 10L })
    deliver(600)
    assertEquals((1..60).map { it * 10L }, take())
  }

  @Test fun bootResubscribesOnlyWhenOptedIn() {
    playServices()
    Js.app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
    Js.idle()
    // A boot without opt-in leaves no subscription.
    assertEquals(0, deliver(1000))
    // Stores opt-in directly, so the next boot subscribes again.
    SleepSegReceiver.setOn(Js.app, true)
    Js.app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
    Js.idle()
    assertEquals(1, deliver(1000))
  }
}
