/*
 * Exposes NFC to React Native: it reports adapter status, opens the NFC settings screen, and
 * writes URI, text and application records to a tag. Each write method builds an NdefMessage and
 * passes it to startWrite. startWrite checks that a write can start, stores the promise in pending
 * and arms reader mode on the UI thread. The next tag tap runs onTag, which writes or formats the
 * tag and settles the promise through finish. cancel and invalidate also go through finish, which
 * takes pending and clears it, so a later call finds nothing to settle.
 */
package info.md7.eucrasia.nfc

import android.content.Intent
import android.nfc.FormatException
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.TagLostException
import android.nfc.tech.Ndef
import android.nfc.tech.NdefFormatable
import android.provider.Settings

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.UiThreadUtil

import java.io.IOException

/**
 * Writes NDEF messages (URI, emergency text and application records) to
 * NFC tags.
 *
 * The whole tag is overwritten; records are never appended.
 *
 * Taps are received through reader mode, so they are delivered straight
 * to this module's own callback.
 */
class NfcTagModule(private val ctx: ReactApplicationContext) : ReactContextBaseJavaModule(ctx) {

  // Only one write can be pending at a time — a second startWrite() while
  // one is armed is rejected immediately rather than queued.
  @Volatile
  private var pending: Promise? = null

  override fun getName() = NAME

  private fun adapter(): NfcAdapter? =
    NfcAdapter.getDefaultAdapter(ctx)

  @ReactMethod
  fun status(promise: Promise) {
    // A null adapter means the device has no NFC and gives "none"; otherwise the result is "on" or
    // "off" depending on whether NFC is enabled.
    val a = adapter()
    promise.resolve(
      if (a == null) "none" else if (a.isEnabled) "on" else "off"
    )
  }

  @ReactMethod
  fun openSettings(promise: Promise) {
    try {
      // ctx is an application context, not an Activity, so starting an activity from it needs
      // FLAG_ACTIVITY_NEW_TASK.
      val intent = Intent(Settings.ACTION_NFC_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      ctx.startActivity(intent)
      promise.resolve(true)
    } catch (e: Exception) {
      // Falls back to the wireless settings screen; the promise resolves false only when both
      // launches throw, and it is never rejected.
      try {
        ctx.startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        promise.resolve(true)
      } catch (e2: Exception) {
        promise.resolve(false)
      }
    }
  }

  @ReactMethod
  fun write(uri: String, promise: Promise) {
    // The URI record comes first, then an application record naming this app's package.
    startWrite(
      NdefMessage(
        NdefRecord.createUri(uri),
        NdefRecord.createApplicationRecord(ctx.packageName)
      ),
      promise
    )
  }

  @ReactMethod
  fun writeIce(tel: String, text: String, lang: String, promise: Promise) {
    val records = ArrayList<NdefRecord>()
    // An empty tel adds no tel: record, but the text record is always added, so tel "112" gives
    // [tel:112, text] and tel "" gives [text].
    if (tel.isNotEmpty()) records.add(NdefRecord.createUri("tel:$tel"))
    records.add(
      NdefRecord.createTextRecord(lang.ifEmpty { "en" }, text)
    )
    startWrite(NdefMessage(records.toTypedArray()), promise)
  }

  @ReactMethod
  fun writeIceLink(url: String, tel: String, text: String, lang: String, promise: Promise) {
    // Records go in the order url, tel, text; only non-empty url and tel produce a record.
    val records = ArrayList<NdefRecord>()
    if (url.isNotEmpty()) records.add(NdefRecord.createUri(url))
    if (tel.isNotEmpty()) records.add(NdefRecord.createUri("tel:$tel"))
    records.add(
      NdefRecord.createTextRecord(lang.ifEmpty { "en" }, text)
    )
    startWrite(NdefMessage(records.toTypedArray()), promise)
  }

  /**
   * The checks run in order: no adapter, NFC off, no activity, then a write already pending; each
   * one rejects with its own code.
   */
  private fun startWrite(message: NdefMessage, promise: Promise) {
    val a = adapter()
    if (a == null) {
      promise.reject("none", "no nfc")
      return
    }
    if (!a.isEnabled) {
      promise.reject("off", "nfc off")
      return
    }
    val activity = ctx.currentActivity
    if (activity == null) {
      promise.reject("noactivity", "no activity")
      return
    }
    if (pending != null) {
      promise.reject("busy", "already waiting")
      return
    }
    // The promise is stored before reader mode is armed, so a tap that arrives right away finds
    // it.
    pending = promise

    // Reader mode is enabled on the UI thread; if enabling throws, finish rejects the promise and
    // clears pending.
    UiThreadUtil.runOnUiThread {
      try {
        a.enableReaderMode(
          activity,
          { tag -> onTag(tag, message) },
          NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_NFC_B or NfcAdapter.FLAG_READER_NFC_F or NfcAdapter.FLAG_READER_NFC_V,
          null
        )
      } catch (e: Exception) {
        finish { it.reject("io", e.message ?: "reader mode") }
      }
    }
  }

  @ReactMethod
  fun cancel(promise: Promise) {
    // Any pending write is rejected as "cancelled"; this call's own promise resolves true even
    // when nothing was pending.
    finish { it.reject("cancelled", "cancelled") }
    promise.resolve(true)
  }

  private fun onTag(tag: Tag, message: NdefMessage) {
    try {
      val ndef = Ndef.get(tag)
      if (ndef != null) {
        ndef.connect()
        try {
          // A return inside this try still runs the finally block, so the tag is closed before the
          // promise is settled.
          if (!ndef.isWritable) {
            finish { it.reject("readonly", "read-only tag") }
            return
          }
          // For example, a 100-byte message on a tag with maxSize 48 is rejected as "toosmall".
          if (ndef.maxSize < message.byteArrayLength) {
            finish { it.reject("toosmall", "tag too small") }
            return
          }
          ndef.writeNdefMessage(message)
        } finally {
          try {
            ndef.close()
          } catch (e: IOException) {
          }
        }
        // On success the promise resolves with the size of the written message in bytes.
        finish { it.resolve(message.byteArrayLength) }
      } else {
        // Tag isn't pre-formatted NDEF — format it and write in one call.
        val formatable = NdefFormatable.get(tag)
        if (formatable != null) {
          formatable.connect()
          try {
            formatable.format(message)
          } finally {
            try {
              formatable.close()
            } catch (e: IOException) {
            }
          }
          finish { it.resolve(message.byteArrayLength) }
        } else {
          finish { it.reject("notndef", "not an NDEF tag") }
        }
      }
    } catch (e: TagLostException) {
      // TagLostException is a subclass of IOException, so this catch has to come before the
      // IOException catch to give "lost".
      finish { it.reject("lost", "tag lost") }
    } catch (e: FormatException) {
      finish { it.reject("io", e.message ?: "format") }
    } catch (e: IOException) {
      finish { it.reject("io", e.message ?: "io") }
    } catch (e: Exception) {
      finish { it.reject("io", e.message ?: "error") }
    }
  }

  /**
   * Single teardown point for the pending promise — clears it BEFORE
   * touching disableReaderMode (which bounces to the UI thread) so a
   * late, racing callback can't resolve it twice.
   */
  private fun finish(settle: (Promise) -> Unit) {
    // Reads pending and clears it inside one lock; if nothing was pending, finish returns without
    // settling anything.
    val p = synchronized(this) {
      val held = pending
      pending = null
      held
    } ?: return

    // Disabling reader mode is posted to the UI thread without waiting for it, so settle runs
    // right away on the calling thread.
    val activity = ctx.currentActivity
    val a = adapter()
    if (activity != null && a != null) {
      UiThreadUtil.runOnUiThread {
        try {
          a.disableReaderMode(activity)
        } catch (e: Exception) {
        }
      }
    }
    settle(p)
  }

  override fun invalidate() {
    // When the module is torn down, any pending write is rejected as "invalidated" before the base
    // class cleans up.
    finish { it.reject("cancelled", "invalidated") }
    super.invalidate()
  }

  companion object {
    /**
     * This is the name JavaScript uses for the module; NfcTagPackage uses it to match and register
     * the module.
     */
    const val NAME = "NfcTag"
  }
}
