/*
 * Drives CgmModule through broadcasts that CgmReceiver answers, from two senders whose extras are
 * named differently. It then drains the readings with take, which resolves a JSON array string.
 * The tests pin the queue's rules: one reading per timestamp, a valid range, age limits, a cap of
 * 600, and a low reading that hands off a headless task.
 */
package info.md7.eucrasia.cgm

import android.content.Intent
import info.md7.eucrasia.Js
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CgmTest {
  private val now = System.currentTimeMillis()

  /**
   * Glucose is sent as a Double with a millisecond time.
   */
  private fun xdrip(mg: Double, t: Long = now) = Js.app.sendBroadcast(Intent(CgmReceiver.XDRIP)
    .putExtra("com.eveningoutpost.dexdrip.Extras.BgEstimate", mg)
    .putExtra("com.eveningoutpost.dexdrip.Extras.Time", t))

  private fun take() = JSONArray(Js.call { Js.module<CgmModule>("Cgm").take(it) } as String).let { a ->
    (0 until a.length()).map { a.getJSONObject(it) }
  }

  @Test fun readingsReachJsOnce() {
    xdrip(110.0, now - 60_000)
    // This sender's extras carry the value as a string, which comes back as 123.5.
    Js.app.sendBroadcast(Intent(CgmReceiver.AAPS).putExtra("glucoseMgdl", "123.5").putExtra("glucoseTimeStamp", now))
    Js.idle()
    val rows = take()
    assertEquals(listOf("xdrip" to 110.0, "aaps" to 123.5), rows.map { it.getString("src") to it.getDouble("mg") })
    assertEquals(listOf(now - 60_000, now), rows.map { it.getLong("t") })
    // take empties the queue, so a second call returns nothing.
    assertEquals(0, take().size)
  }

  @Test fun outOfRangeStaleFutureAndRepeatedReadingsAreDropped() {
    // Worked limits: 17.9 and 630.1 fall outside 18.0..630.0. A time 301 s ahead or 86,401 s old
    // is dropped. 99.0 at now-2 repeats the timestamp of the 18.0 reading and is dropped, so the
    // first reading for a timestamp is the one kept.
    xdrip(17.9); xdrip(630.1, now - 1); xdrip(100.0, now + 301_000); xdrip(100.0, now - 86_401_000)
    xdrip(18.0, now - 2); xdrip(630.0, now - 3); xdrip(99.0, now - 2)
    Js.idle()
    assertEquals(listOf(18.0, 630.0), take().map { it.getDouble("mg") })
  }

  @Test fun queueKeepsTheNewest600() {
    // Sends 601 readings one second apart, starting at now-601 s. The oldest is dropped, so the
    // first one kept is at now-600 s.
    for (i in 0 until 601) xdrip(100.0, now - 601_000 + i * 1000L)
    Js.idle()
    val rows = take()
    assertEquals(600, rows.size)
    assertEquals(now - 600_000, rows.first().getLong("t"))
  }

  @Test fun lowReadingStartsTheQuickTask() {
    // The task goes through WorkManager, whose singletons are reset and restarted for this app.
    Js.startWorkManager()
    xdrip(70.3, now - 1000)
    xdrip(70.2)
    // Polled, since the work finishes off the main thread.
    Js.until { Js.tasks().isNotEmpty() }
    val (name, data) = Js.tasks().single()
    assertEquals("RationQuick", name)
    assertEquals("cgm", data!!.getString("action"))
    assertEquals("xdrip", data.getString("source"))
  }
}
