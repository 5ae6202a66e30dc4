package info.md7.eucrasia.share

import android.content.Intent
import android.net.Uri
import android.os.Build
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import java.io.File
import java.io.FileOutputStream

/**
 * Share-in bridge: reads the current activity's launch intent on demand.
 * Imperative — [take] consumes a SEND / SEND_MULTIPLE intent once.
 */
class ShareIntentModule(private val ctx: ReactApplicationContext) :
  ReactContextBaseJavaModule(ctx) {

  override fun getName(): String = NAME

  /** Consume the current intent exactly once → {text?, mime, file?, files?:[uri]} | null */
  @ReactMethod
  fun take(promise: Promise) {
    try {
      val activity = ctx.currentActivity
      val intent: Intent? = activity?.intent
      val multiple = intent?.action == Intent.ACTION_SEND_MULTIPLE
      // Resolves null when there is no activity, the action isn't SEND or SEND_MULTIPLE, or the
      // intent was already taken.
      if (intent == null || (intent.action != Intent.ACTION_SEND && !multiple) ||
        intent.getBooleanExtra(TAKEN, false)
      ) { promise.resolve(null); return }
      intent.putExtra(TAKEN, true) // consumed — a later take yields nothing
      val out = Arguments.createMap()
      intent.getStringExtra(Intent.EXTRA_TEXT)
        ?.let { out.putString("text", it.take(2000)) }
      // A missing type becomes "", which matches neither the image nor the PDF check below.
      val mime = intent.type ?: ""
      out.putString("mime", mime)
      if (multiple) {
        // At most 4 files.
        val arr = Arguments.createArray()
        streamsOf(intent).take(4).forEach { u ->
          val resolved = ctx.contentResolver.getType(u) ?: mime
          // Anything not resolved as PDF is saved as .jpg, including non-image types.
          val ext = if (resolved == "application/pdf") "pdf" else "jpg"
          // Streams that can't be opened or exceed the cap are skipped, and the rest are still
          // returned.
          copy(u, ext)?.let { arr.pushString("file://${it.absolutePath}") }
        }
        // "files" is left out when no copy succeeded.
        if (arr.size() > 0) out.putArray("files", arr)
      } else if (mime.startsWith("image/") || mime == "application/pdf") {
        streamOf(intent)?.let { u ->
          copy(u, if (mime == "application/pdf") "pdf" else "jpg")
            ?.let { out.putString("file", "file://${it.absolutePath}") }
        }
      }
      promise.resolve(out)
    } catch (e: Exception) {
      // Any failure resolves null rather than rejecting. TAKEN may already be set by then.
      promise.resolve(null)
    }
  }

  @Suppress("DEPRECATION")
  private fun streamOf(intent: Intent): Uri? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
      intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)
    else intent.getParcelableExtra(Intent.EXTRA_STREAM)

  @Suppress("DEPRECATION")
  private fun streamsOf(intent: Intent): List<Uri> =
    (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
      intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)
    else intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM))
    ?: emptyList()

  /**
   * Stream the resolved content to the app cache, enforcing the byte cap by
   * counting while copying. Only the 8 newest earlier copies are kept.
   */
  private fun copy(uri: Uri, ext: String): File? {
    val dir = File(ctx.cacheDir, "shared").apply { mkdirs() }
    // Keeps the 8 most recently modified files before the new one is added, so up to 9 remain
    // afterwards.
    dir.listFiles()?.sortedBy { it.lastModified() }?.dropLast(8)?.forEach { it.delete() }
    // The random suffix keeps names distinct when several files are copied in the same
    // millisecond.
    val target = File(dir, "shared-${System.currentTimeMillis()}-${(Math.random() * 1_000_000).toInt()}.$ext")
    ctx.contentResolver.openInputStream(uri)?.use { input ->
      FileOutputStream(target).use { out ->
        val buf = ByteArray(64 * 1024)
        var total = 0L
        while (true) {
          val n = input.read(buf)
          if (n < 0) break
          total += n
          // Checked before writing, so the file on disk never exceeds 25 MiB (26 214 400 bytes).
          if (total > MAX_BYTES) { target.delete(); return null } // too large: drop the partial copy
          out.write(buf, 0, n)
        }
      }
      return target
    }
    // Reached only when openInputStream returned null.
    return null
  }

  companion object {
    const val NAME = "ShareIntent"
    // Marks an intent as already consumed.
    private const val TAKEN = "info.md7.eucrasia.SHARE_TAKEN"
    private const val MAX_BYTES = 25 * 1024 * 1024L
  }
}
