/*
 * Checks that AppDirection.restart stores the requested text direction in React Native's I18nUtil
 * and asks the host to reload, once per call.
 */
package info.md7.eucrasia.locale

import com.facebook.react.modules.i18nmanager.I18nUtil
import info.md7.eucrasia.Js
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.react.StandInReactHost

@RunWith(RobolectricTestRunner::class)
class DirectionTest {
  @Test fun restartStoresTheDirectionAndReloads() {
    val direction = Js.module<DirectionModule>("AppDirection")
    direction.restart(true)
    // Idled before checking so that work posted to the main looper has run.
    Js.idle()
    assertEquals(true, I18nUtil.instance.isRTL(Js.app))
    direction.restart(false)
    Js.idle()
    assertEquals(false, I18nUtil.instance.isRTL(Js.app))
    // Each restart records one reload with the same reason, whichever direction was requested.
    assertEquals(listOf("Text direction changed", "Text direction changed"), StandInReactHost.reloads(Js.app))
  }
}
