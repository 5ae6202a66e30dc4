/*
 * Gives the JS side a list of launchable apps other than this one, each as a map of pkg, label and
 * a base64 PNG icon, and also lets it look up one package, check whether it is installed, launch
 * it and read who installed this app. listLaunchable and info each run on a new thread. Both build
 * their results through launchers or appInfo, then iconPng and entry. No mutable state is kept
 * between calls, and every query reads the PackageManager afresh. Only listLaunchable rejects its
 * promise; the other methods turn failures into null or false.
 */
package info.md7.eucrasia.apps

import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.Base64
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import java.io.ByteArrayOutputStream

/**
 * Lista los lanzadores instalados (apps con actividad MAIN/LAUNCHER),
 * excluyendo esta misma app, y permite consultarlos y lanzarlos desde JS.
 */
@Suppress("DEPRECATION")
class InstalledAppsModule(private val ctx: ReactApplicationContext) :
  ReactContextBaseJavaModule(ctx) {

  /**
   * JS finds the module by this name, and InstalledAppsPackage matches on the same constant.
   */
  override fun getName(): String = NAME

  private val pm: PackageManager get() = ctx.packageManager

  /**
   * One package with several launcher activities yields several ResolveInfo entries, which is why
   * listLaunchable dedupes by package.
   */
  private fun launchers(): List<ResolveInfo> {
    val probe = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
    // API 33 and later need the ResolveInfoFlags overload; both branches pass no flags.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
      pm.queryIntentActivities(probe, PackageManager.ResolveInfoFlags.of(0))
    else pm.queryIntentActivities(probe, 0)
  }

  /**
   * A missing package gives null here, while any other exception reaches the caller.
   */
  private fun appInfo(pkg: String) = try {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
      pm.getApplicationInfo(pkg, PackageManager.ApplicationInfoFlags.of(0))
    else pm.getApplicationInfo(pkg, 0)
  } catch (e: PackageManager.NameNotFoundException) {
    null
  }

  /**
   * setBounds stretches the drawable to fill the 96x96 bitmap. Any failure returns null, so one
   * bad icon does not fail the whole list.
   */
  private fun iconPng(d: Drawable?): String? {
    if (d == null) return null
    return try {
      val bmp = Bitmap.createBitmap(ICON_PX, ICON_PX, Bitmap.Config.ARGB_8888)
      val canvas = Canvas(bmp)
      d.setBounds(0, 0, ICON_PX, ICON_PX)
      d.draw(canvas)
      val out = ByteArrayOutputStream()
      // PNG is lossless, so the quality value of 100 has no effect on the output.
      bmp.compress(Bitmap.CompressFormat.PNG, 100, out)
      bmp.recycle()
      // NO_WRAP keeps the base64 text on a single line with no newline characters.
      Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    } catch (e: Exception) {
      null
    }
  }

  private fun entry(pkg: String, label: String, icon: String?): WritableMap {
    val m = Arguments.createMap()
    m.putString("pkg", pkg)
    m.putString("label", label)
    // The icon key is always present, so JS gets an explicit null rather than a missing key.
    if (icon != null) m.putString("icon", icon) else m.putNull("icon")
    return m
  }

  @ReactMethod
  fun listLaunchable(promise: Promise) {
    // Queries a todos los paquetes → PackageManager + iconos; fuera del hilo JS.
    Thread {
      try {
        val self = ctx.packageName
        val seen = HashSet<String>()
        val rows = ArrayList<Triple<String, String, ResolveInfo>>()
        for (ri in launchers()) {
          val pkg = ri.activityInfo?.packageName ?: continue
          // seen.add returns false for a package already added, so only the first launcher
          // activity of each package is kept.
          if (pkg == self || !seen.add(pkg)) continue
          val ai = ri.activityInfo.applicationInfo
          // The application label is preferred over the activity label. A blank label falls back
          // to the package name.
          val label = (ai?.loadLabel(pm) ?: ri.loadLabel(pm)).toString().trim()
            .ifEmpty { pkg }
          rows.add(Triple(pkg, label, ri))
        }
        // Sorting ignores case, so "apple" comes before "Banana".
        rows.sortWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.second })
        val out = Arguments.createArray()
        // Icons are rendered only after deduping and sorting, so each kept package is drawn
        // exactly once.
        for ((pkg, label, ri) in rows) {
          val ai = ri.activityInfo.applicationInfo
          val drawable = ai?.loadIcon(pm) ?: ri.loadIcon(pm)
          out.pushMap(entry(pkg, label, iconPng(drawable)))
        }
        promise.resolve(out)
      } catch (e: Exception) {
        promise.reject("E_APPS", e.message, e)
      }
    }.start()
  }

  /** Icono + etiqueta de un paquete concreto, o null si no se puede resolver
   *  (no instalado todavía, sin launcher o error). */
  @ReactMethod
  fun info(pkg: String, promise: Promise) {
    Thread {
      try {
        // A package with no launch intent resolves null before appInfo is ever queried.
        if (pm.getLaunchIntentForPackage(pkg) == null) {
          promise.resolve(null)
          return@Thread
        }
        val ai = appInfo(pkg) ?: run {
          promise.resolve(null)
          return@Thread
        }
        val label = ai.loadLabel(pm).toString().trim().ifEmpty { pkg }
        promise.resolve(entry(pkg, label, iconPng(ai.loadIcon(pm))))
      } catch (e: Exception) {
        promise.resolve(null)
      }
    }.start()
  }

  /** ¿Está instalado `pkg` (tiene launch intent)? Comprobación cheap. */
  @ReactMethod
  fun isInstalled(pkg: String, promise: Promise) {
    // Runs on the calling thread with no icon work; any exception counts as not installed.
    promise.resolve(try { pm.getLaunchIntentForPackage(pkg) != null } catch (e: Exception) { false })
  }

  /** Lanza el launch-intent de un paquete instalado. Resuelve false si no hay
   *  intent (no instalado) o si falla el arranque. */
  @ReactMethod
  fun launch(pkg: String, promise: Promise) {
    try {
      val intent = pm.getLaunchIntentForPackage(pkg)
      if (intent == null) { promise.resolve(false); return }
      // NEW_TASK is needed when the fallback context is the application rather than an activity.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      (ctx.currentActivity ?: ctx).startActivity(intent)
      promise.resolve(true)
    } catch (e: Exception) {
      promise.resolve(false)
    }
  }

  /** Paquete que instaló a ESTA app (installer source). null si no se conoce
   *  (p.ej. instalación por USB/ADB sin introducción por store). */
  @ReactMethod
  fun installer(promise: Promise) {
    val me = ctx.packageName
    promise.resolve(try {
      // API 30 and later read the installer from getInstallSourceInfo, and older versions use the
      // deprecated call.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) pm.getInstallSourceInfo(me).installingPackageName
      else @Suppress("DEPRECATION") pm.getInstallerPackageName(me)
    } catch (e: Exception) { null })
  }

  companion object {
    const val NAME = "InstalledApps"
    private const val ICON_PX = 96
  }
}
