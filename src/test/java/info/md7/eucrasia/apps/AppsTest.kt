/*
 * Exercises InstalledAppsModule against three packages installed into Robolectric's package
 * manager before each test: two with a launcher activity and one without. Each call goes through
 * Js.call, so every result is what the module's promise resolved with. The tests show that only
 * packages with a launcher activity are listed, reported as installed or launched.
 */
package info.md7.eucrasia.apps

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import info.md7.eucrasia.Js
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppsTest {
  /**
   * A getter, so each use fetches the module from the current test app's React context.
   */
  private val apps get() = Js.module<InstalledAppsModule>("InstalledApps")
  private val pm get() = shadowOf(Js.app.packageManager)

  private fun install(pkg: String, label: String, launcher: Boolean = true) {
    pm.installPackage(PackageInfo().apply {
      packageName = pkg
      applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
    })
    // Without a MAIN/LAUNCHER activity the package is installed, but no activity matches a
    // launcher query.
    if (!launcher) return
    val main = ComponentName(pkg, "$pkg.Main")
    pm.addActivityIfNotPresent(main)
    pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
  }

  /**
   * beta is installed before Alpha, so the order seen in the list test comes from the module and
   * not from install order.
   */
  @Before fun apps() {
    install("org.beta", "beta")
    install("org.alpha", "Alpha")
    install("org.service", "Service", launcher = false)
  }

  @Test fun listsOtherLaunchersByLabelWithIcons() {
    val list = Js.call { apps.listLaunchable(it) } as ReadableArray
    val rows = (0 until list.size()).map { list.getMap(it)!! }
    // Rows come back ordered by label, Alpha before beta. org.service has no launcher activity, so
    // it is absent.
    assertEquals(listOf("org.alpha", "org.beta"), rows.map { it.getString("pkg") })
    assertEquals("Alpha", rows[0].getString("label"))
    // The icon is a base64 string, and only its opening characters are checked.
    assertTrue(rows[0].getString("icon")!!.startsWith("iVBORw0KGgo"))
  }

  @Test fun infoOfOneAppOrNull() {
    val info = Js.call { apps.info("org.beta", it) } as ReadableMap
    assertEquals("beta", info.getString("label"))
    // A package with no launcher activity resolves null instead of rejecting.
    assertNull(Js.call { apps.info("org.service", it) })
  }

  @Test fun installedMeansLaunchable() {
    assertEquals(true, Js.call { apps.isInstalled("org.alpha", it) })
    assertEquals(false, Js.call { apps.isInstalled("org.service", it) })
  }

  @Test fun launchStartsTheAppOrAnswersFalse() {
    val activity = Js.activity().get()
    assertEquals(true, Js.call { apps.launch("org.alpha", it) })
    // nextStartedActivity pops the recorded start, so the later null check sees only starts made
    // after this one.
    assertEquals("org.alpha", shadowOf(activity).nextStartedActivity.component!!.packageName)
    assertEquals(false, Js.call { apps.launch("org.service", it) })
    assertNull(shadowOf(activity).nextStartedActivity)
  }

  @Test fun installerOfThisApp() {
    // With no install source recorded the call resolves null. Once a source is set, it resolves
    // the installing package's name.
    assertNull(Js.call { apps.installer(it) })
    pm.setInstallSourceInfo(Js.app.packageName, "com.android.vending", "com.android.vending")
    assertEquals("com.android.vending", Js.call { apps.installer(it) })
  }
}
