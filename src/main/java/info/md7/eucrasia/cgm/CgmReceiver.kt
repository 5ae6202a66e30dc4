package info.md7.eucrasia.cgm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import info.md7.eucrasia.quick.QuickWorker
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.max

/**
 * Recibe LECTURAS de glucosa por broadcast:
 *   · xDrip+ 'com.eveningoutpost.dexdrip.BgEstimate' (mg/dL + ts);
 *   · AAPS 'info.nightscout.androidaps.status'
 *     (glucoseMgdl + glucoseTimeStamp).
 *
 * Empuja cada lectura NUEVA a una COLA persistente JSON de lecturas
 * { t (ms epoch), mg (mg/dL), src }. La dedupe compara por LECTURA (t); la
 * cola guarda hasta [MAX] lecturas, las más recientes.
 */
class CgmReceiver : BroadcastReceiver() {

  override fun onReceive(context: Context, intent: Intent) {
    val ex = intent.extras ?: return
    val now = System.currentTimeMillis()
    val (mgdl, ts, src) = when (intent.action) {
      XDRIP -> Triple(
        ex.getDouble("com.eveningoutpost.dexdrip.Extras.BgEstimate", 0.0),
        ex.getLong("com.eveningoutpost.dexdrip.Extras.Time", now),
        "xdrip",
      )
      AAPS -> Triple(
        num(ex.get("glucoseMgdl")),
        num(ex.get("glucoseTimeStamp")).toLong().let { if (it > 0) it else now },
        "aaps",
      )
      else -> return
    }
    // Descarta valores fuera de rango y timestamps > 5 min en el futuro o > 24 h atrás.
    if (mgdl < 18 || mgdl > 630 || ts > now + 300_000 || ts < now - 86_400_000) return
    if (!add(context, ts, mgdl, src)) return   // lectura ya encolada
    // Si la lectura nueva es hipo, encola un tick de background ahora.
    if (mgdl < LOW_MGDL) {
      QuickWorker.enqueue(context.applicationContext, "cgm", src)
    }
  }

  private fun num(v: Any?): Double = when (v) {
    is Double -> v
    is Float -> v.toDouble()
    is Int -> v.toDouble()
    is Long -> v.toDouble()
    is String -> v.toDoubleOrNull() ?: 0.0
    else -> 0.0
  }

  companion object {
    const val XDRIP = "com.eveningoutpost.dexdrip.BgEstimate"
    const val AAPS = "info.nightscout.androidaps.status"
    const val PREFS = "eucrasia.cgm"
    const val KEY = "queue"  // JSON Array de {t, mg, src}, más antigua primero
    const val MAX = 600  // tope de lecturas en la cola
    // < 70.3 mg/dL ≈ 3.9 mmol/L.
    const val LOW_MGDL = 70.3

    /** Mete la lectura en la cola si su t no está ya. Idempotente por ts.
     *  true si se encoló (= lectura nueva). */
    @Synchronized
    fun add(context: Context, t: Long, mg: Double, src: String): Boolean {
      val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
      val arr = try {
        JSONArray(prefs.getString(KEY, "[]"))
      } catch (_: Exception) {
        JSONArray()
      }
      for (i in 0 until arr.length()) {
        if (arr.optJSONObject(i)?.optLong("t") == t) return false
      }
      arr.put(JSONObject().put("t", t).put("mg", mg).put("src", src))
      // cap defensivo: conserva las más RECIENTES [MAX], descarta las viejas.
      val out = JSONArray()
      for (i in max(0, arr.length() - MAX) until arr.length()) out.put(arr.get(i))
      prefs.edit().putString(KEY, out.toString()).apply()
      return true
    }

    /** Drena la cola (snapshot de más antigua a más reciente) y la vacía. */
    @Synchronized
    fun take(context: Context): String {
      val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
      val drained = prefs.getString(KEY, "[]") ?: "[]"
      prefs.edit().putString(KEY, "[]").apply()
      return drained
    }
  }
}
