/*
 * Tests ShareIntentModule.take on share intents delivered to MainActivity, with content streams
 * served by Robolectric's content resolver. A share is taken once, and a new intent replaces it.
 * Text comes back with its MIME type, and streamed files come back as file URIs of copies in the
 * cache's shared folder.
 */
package info.md7.eucrasia.share

import android.content.Intent
import android.net.Uri
import com.facebook.react.bridge.ReadableMap
import info.md7.eucrasia.Js
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.InputStream
import java.net.URI

@RunWith(RobolectricTestRunner::class)
class ShareTest {
  /**
   * Resolves the pending share as a map, or null when nothing is pending.
   */
  private fun take() = Js.call { Js.module<ShareIntentModule>("ShareIntent").take(it) } as ReadableMap?

  private fun send(type: String, vararg streams: Uri) = Js.activity(
    if (streams.size == 1) Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, streams[0])
    else Intent(Intent.ACTION_SEND_MULTIPLE).setType(type).putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayListOf(*streams)))

  /** A shared content stream of [size] bytes. */
  private fun stream(name: String, size: Long): Uri = Uri.parse("content://files/$name").also {
    // The resolver serves this stream for the URI, so the module reads exactly size bytes.
    shadowOf(Js.app.contentResolver).registerInputStream(it, object : InputStream() {
      var left = size
      override fun read() = if (left-- > 0) 7 else -1
      // Bulk reads return at most what is left and then -1, so a copy of a 10-byte stream is 10
      // bytes long.
      override fun read(b: ByteArray, off: Int, len: Int): Int =
        if (left <= 0) -1 else minOf(len.toLong(), left).toInt().also { left -= it }
    })
  }

  /**
   * The module returns file URIs, so they are parsed back into Files.
   */
  private fun file(path: String?) = File(URI(path))

  private fun text(text: String) = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)

  @Test fun sharedTextIsTakenOnceAndANewShareReplacesIt() {
    val running = Js.activity(text("hola"))
    val shared = take()!!
    assertEquals("hola", shared.getString("text"))
    assertEquals("text/plain", shared.getString("mime"))
    // A share is taken only once: a second take on the same intent resolves null.
    assertNull(take())
    // newIntent reaches onNewIntent, which makes the new share the current intent.
    running.newIntent(text("adiós"))
    assertEquals("adiós", take()!!.getString("text"))
  }

  @Test fun sharedImageAndPdfAreCopiedToTheCache() {
    send("image/png", stream("a", 10))
    val image = file(take()!!.getString("file"))
    // An image/png share is stored with a jpg extension and keeps its 10-byte length.
    assertEquals("jpg" to 10L, image.extension to image.length())
    assertEquals(File(Js.app.cacheDir, "shared"), image.parentFile)
    send("application/pdf", stream("b", 3))
    assertEquals("pdf", file(take()!!.getString("file")).extension)
  }

  @Test fun atMostFourFilesUnder25MiB() {
    val over = 25 * 1024 * 1024L + 1
    // Of five streams, the first is one byte over 25 MiB. The result keeps the streams of 1, 2 and
    // 3 bytes, so the over-size stream is dropped and the fifth, 4-byte stream falls outside the
    // limit of four.
    send("image/*", stream("big", over), stream("1", 1), stream("2", 2), stream("3", 3), stream("4", 4))
    val files = take()!!.getArray("files")!!.toArrayList().map { file(it as String).length() }
    assertEquals(listOf(1L, 2L, 3L), files)
    send("image/jpeg", stream("big2", over))
    // A single over-size file yields a map with no file key.
    assertFalse(take()!!.hasKey("file"))
  }
}
