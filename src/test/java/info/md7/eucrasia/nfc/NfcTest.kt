/*
 * Tests NfcTagModule's status, settings and tag-writing paths with Robolectric's NFC adapter and
 * tags from stubs.nfc. A write needs NFC on, an activity and no other pending write. It then waits
 * for a tag, writes an NDEF message, and either resolves with the message's byte length or rejects
 * with a short code. Writes are driven by tap, which starts the write, lets reader mode come on
 * and then dispatches a tag.
 */
package info.md7.eucrasia.nfc

import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.provider.Settings
import com.facebook.react.bridge.Promise
import info.md7.eucrasia.Js
import info.md7.eucrasia.Js.Rejected
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNfcAdapter
import stubs.nfc.StandInTag

@RunWith(RobolectricTestRunner::class)
class NfcTest {
  private val nfc get() = Js.module<NfcTagModule>("NfcTag")
  /**
   * Resolved fresh on each use from the app's default adapter.
   */
  private val adapter get() = shadowOf(NfcAdapter.getDefaultAdapter(Js.app))

  /**
   * Each test starts with the hardware present, the feature declared and NFC on. Individual tests
   * switch parts off from there.
   */
  @Before fun nfcOn() {
    ShadowNfcAdapter.setNfcHardwareExists(true)
    shadowOf(Js.app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
    adapter.setEnabled(true)
  }

  /** Starts a write and taps [tag] once reader mode is on; what the promise settles with. */
  private fun tap(tag: android.nfc.Tag, write: (Promise) -> Unit): Any? {
    // A write with no activity rejects with noactivity, so an activity is started first.
    Js.activity()
    // Inside the call, the write starts, idle lets reader mode come on, and then the tag is
    // dispatched. The trailing idle runs whatever the write posts after it settles.
    return Js.call { write(it); Js.idle(); adapter.dispatchTagDiscovered(tag) }.also { Js.idle() }
  }

  /**
   * Pairs each record's type bytes, read as text, with the record itself.
   */
  private fun records(tag: StandInTag) = tag.message!!.records.map { String(it.type) to it }

  @Test fun statusAndSettings() {
    // Status is on, off, or none when there is no hardware.
    assertEquals("on", Js.call { nfc.status(it) })
    adapter.setEnabled(false)
    assertEquals("off", Js.call { nfc.status(it) })
    assertEquals(true, Js.call { nfc.openSettings(it) })
    assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(Js.app).nextStartedActivity.action)
  }

  @Test fun noAdapterMeansNone() {
    ShadowNfcAdapter.setNfcHardwareExists(false)
    assertEquals("none", Js.call { nfc.status(it) })
    // Without hardware, a write rejects at once with the code none.
    assertEquals(Rejected("none"), Js.call { nfc.write("https://md7.info", it) })
  }

  @Test fun writesAUriWithTheAppRecord() {
    val tag = StandInTag.ndef(true, 512)
    val size = tap(tag.tag()) { nfc.write("https://md7.info/e", it) }
    // The promise resolves with the written message's size in bytes.
    assertEquals(tag.message!!.byteArrayLength, size)
    val (uri, app) = tag.message!!.records
    assertEquals("https://md7.info/e", uri.toUri().toString())
    // The second record carries this app's package name as its payload.
    assertEquals(Js.app.packageName, String(app.payload))
    // Reader mode is switched off once the write settles.
    assertFalse(adapter.isInReaderMode)
  }

  @Test fun writesIceTextWithTelOrAlone() {
    var tag = StandInTag.ndef(true, 512)
    tap(tag.tag()) { nfc.writeIce("+34600", "Alergia", "es", it) }
    assertEquals("tel:+34600", tag.message!!.records[0].toUri().toString())
    assertEquals("\u0002esAlergia", String(tag.message!!.records[1].payload))
    tag = StandInTag.ndef(true, 512)
    tap(tag.tag()) { nfc.writeIce("", "Help", "", it) }
    // An empty phone number leaves out the tel record, and an empty language falls back to en.
    assertEquals(listOf("T"), records(tag).map { it.first })
    assertEquals("\u0002enHelp", String(tag.message!!.records[0].payload))
  }

  @Test fun writesIceLinkInOrder() {
    val tag = StandInTag.ndef(true, 512)
    tap(tag.tag()) { nfc.writeIceLink("https://md7.info/i", "112", "Info", "de", it) }
    // Records come in this order: the link first, then tel:, then the text record.
    assertEquals(listOf("https://md7.info/i", "tel:112"), tag.message!!.records.take(2).map { it.toUri().toString() })
    assertEquals("\u0002deInfo", String(tag.message!!.records[2].payload))
  }

  @Test fun cancelRejectsThePendingWrite() {
    Js.activity()
    // cancel resolves true and makes the pending write reject, which lets the outer call settle.
    val written = Js.call { nfc.write("https://md7.info", it); Js.idle(); assertEquals(true, Js.call { c -> nfc.cancel(c) }) }
    assertEquals(Rejected("cancelled"), written)
    Js.idle()
    assertFalse(adapter.isInReaderMode)
  }

  @Test fun writeNeedsNfcOnAnActivityAndNoOtherWrite() {
    // No activity has been started yet in this test.
    assertEquals(Rejected("noactivity"), Js.call { nfc.write("https://md7.info", it) })
    Js.activity()
    // A second write while the first is waiting rejects with busy. The first write is then
    // cancelled so the outer call can settle.
    Js.call { nfc.write("https://md7.info", it); assertEquals(Rejected("busy"), Js.call { c -> nfc.write("x:y", c) }); nfc.cancel(it) }
    adapter.setEnabled(false)
    assertEquals(Rejected("off"), Js.call { nfc.write("https://md7.info", it) })
  }

  @Test fun tagsThatCannotTakeTheMessage() {
    // Worked cases: a read-only tag gives readonly, and 16 bytes of capacity is toosmall for this
    // URI message. A tag without NDEF gives notndef, and a tag no longer present fails with io.
    assertEquals(Rejected("readonly"), tap(StandInTag.ndef(false, 512).tag()) { nfc.write("https://md7.info", it) })
    assertEquals(Rejected("toosmall"), tap(StandInTag.ndef(true, 16).tag()) { nfc.write("https://md7.info", it) })
    assertEquals(Rejected("notndef"), tap(ShadowNfcAdapter.createMockTag()) { nfc.write("https://md7.info", it) })
    val gone = StandInTag.ndef(true, 512).apply { present = false }
    assertEquals(Rejected("io"), tap(gone.tag()) { nfc.write("https://md7.info", it) })
  }

  @Test fun formatsAnUnformattedTag() {
    val tag = StandInTag.unformatted(512)
    // An unformatted tag is formatted with the message instead of being rejected.
    tap(tag.tag()) { nfc.write("https://md7.info/f", it) }
    assertEquals("https://md7.info/f", tag.message!!.records[0].toUri().toString())
  }
}
