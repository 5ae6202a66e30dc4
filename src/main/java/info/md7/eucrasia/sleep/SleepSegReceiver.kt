package info.md7.eucrasia.sleep

import android.Manifest
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import com.google.android.gms.location.ActivityRecognition
import com.google.android.gms.location.SleepSegmentEvent
import com.google.android.gms.location.SleepSegmentRequest
import org.json.JSONArray
import org.json.JSONObject

// Empfang der Sleep-Segmente der Play-Services. Die Registrierung
// liegt in den Play-Services (PendingIntent), nicht im App-Prozess.
// Nach Boot/Update wird sie bei gesetztem Opt-in erneuert. Pro Empfang
// wird jedes Segment als {"s","e","st"} in den Queue-Store gehängt;
// die Seite holt sie über take().
class SleepSegReceiver : BroadcastReceiver() {

  override fun onReceive(context: Context, intent: Intent) {
    when (intent.action) {
      // These re-registrations pass no callback, so their outcome is not reported anywhere.
      Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED -> {
        // Stille Re-Registrierung nur, wenn das lokale Opt-in gesetzt
        // ist; ein abgemeldeter Weg bleibt aus.
        if (isOn(context)) subscribe(context)
      }
      else -> {
        // Receiver-Kontext kurz: nur speichern, nicht verarbeiten.
        if (SleepSegmentEvent.hasEvents(intent)) {
          // Redelivered segments are dropped in add by start and end time, so repeated broadcasts
          // do not duplicate entries.
          for (e in SleepSegmentEvent.extractEvents(intent)) {
            add(context, e.startTimeMillis, e.endTimeMillis, e.status)
          }
        }
      }
    }
  }

  companion object {
    const val PREFS = "eucrasia.sleepseg"
    const val KEY = "queue"
    const val ON = "on"
    const val ACTION = "info.md7.eucrasia.SLEEP_SEGMENT"
    const val MAX = 60

    fun isOn(context: Context): Boolean =
      context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        .getBoolean(ON, false)

    /**
     * Below API 29 activity recognition is not a runtime permission, so it counts as granted.
     */
    fun granted(context: Context): Boolean =
      Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
        context.checkSelfPermission(
          Manifest.permission.ACTIVITY_RECOGNITION
        ) == PackageManager.PERMISSION_GRANTED

    /**
     * subscribe and unsubscribe must build an equal PendingIntent, meaning the same request code,
     * class and action. Otherwise removal does not find the registration.
     */
    private fun pending(context: Context) = PendingIntent.getBroadcast(
      context,
      7166,
      Intent(context, SleepSegReceiver::class.java).setAction(ACTION),
      // MUTABLE — die Play-Services ergänzen die Segmentdaten im Intent.
      PendingIntent.FLAG_UPDATE_CURRENT or
        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0)
    )

    /** Registriert die Sleep-Segment-Updates. done(false) ohne
     *  Permission oder bei einem Fehler. */
    fun subscribe(context: Context, done: ((Boolean) -> Unit)? = null) {
      if (!granted(context)) {
        done?.invoke(false)
        return
      }
      try {
        // done runs once, from the success listener, the failure listener, or the catch.
        ActivityRecognition.getClient(context)
          .requestSleepSegmentUpdates(
            pending(context), SleepSegmentRequest(SleepSegmentRequest.SEGMENT_EVENTS_ONLY))
          .addOnSuccessListener { done?.invoke(true) }
          .addOnFailureListener { done?.invoke(false) }
      } catch (_: Exception) {
        done?.invoke(false)
      }
    }

    /** Meldet die Updates ab; Fehler werden ignoriert. */
    fun unsubscribe(context: Context) {
      try {
        ActivityRecognition.getClient(context)
          .removeSleepSegmentUpdates(pending(context))
      } catch (_: Exception) {}
    }

    fun setOn(context: Context, on: Boolean) {
      context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        .edit().putBoolean(ON, on).apply()
    }

    /** Hängt ein Segment an den Queue-Store (gedeckelt; duplikat-frei
     *  über Start+Ende). */
    @Synchronized
    fun add(context: Context, s: Long, e: Long, st: Int) {
      // @Synchronized on the companion keeps this read-modify-write and take from interleaving
      // within the process.
      val sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
      // An unreadable stored queue is replaced by an empty one, losing its entries.
      val arr = try {
        JSONArray(sp.getString(KEY, "[]"))
      } catch (_: Exception) {
        JSONArray()
      }
      for (i in 0 until arr.length()) {
        arr.optJSONObject(i)?.let {
          // Status is not compared, so a repeat with a different status keeps the first entry.
          if (it.optLong("s") == s && it.optLong("e") == e) return
        }
      }
      arr.put(JSONObject().put("s", s).put("e", e).put("st", st))
      val trimmed = JSONArray()
      // Only the newest MAX entries are kept. With 61 entries, indices 1..60 survive and the
      // oldest is dropped.
      for (i in maxOf(0, arr.length() - MAX) until arr.length()) {
        trimmed.put(arr.get(i))
      }
      sp.edit().putString(KEY, trimmed.toString()).apply()
    }

    /** Liest alle gepufferten Segmente und leert den Store. */
    @Synchronized
    fun take(context: Context): String {
      val sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
      val out = sp.getString(KEY, "[]") ?: "[]"
      // apply writes to disk later, but the in-memory value is already "[]" for the next add.
      sp.edit().putString(KEY, "[]").apply()
      return out
    }
  }
}
