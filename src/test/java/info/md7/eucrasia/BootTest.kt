package info.md7.eucrasia

import com.facebook.react.bridge.ReadableArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BootTest {
  @Test fun countriesInGerman() {
    val list = Js.call { Js.module<info.md7.eucrasia.locale.CountriesModule>("Countries").list("de", it) } as ReadableArray
    val de = (0 until list.size()).map { list.getMap(it)!! }.first { it.getString("code") == "DE" }
    assertEquals("Deutschland", de.getString("name"))
    assertEquals("Germany", de.getString("en"))
    assertTrue(Js.app.getString(R.string.tile_done).isNotEmpty())
  }
}
