/*
 * Builds the React Native host that the app and its tests start from. The host's package list
 * decides which native modules JS can ask for by name, and the React host is built from that
 * native host. On process start, onCreate readies native library loading and then loads the
 * new-architecture entry point.
 */
package info.md7.eucrasia

import android.app.Application
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint.load
import com.facebook.react.defaults.DefaultReactHost.getDefaultReactHost
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.shell.MainReactPackage
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.soloader.SoLoader
import com.reactnativeandroidwidget.AndroidWidgetPackage
import info.md7.eucrasia.apps.InstalledAppsPackage
import info.md7.eucrasia.cgm.CgmPackage
import info.md7.eucrasia.coach.CoachPackage
import info.md7.eucrasia.family.FamilySyncPackage
import info.md7.eucrasia.locale.CountriesPackage
import info.md7.eucrasia.locale.DirectionPackage
import info.md7.eucrasia.nfc.NfcTagPackage
import info.md7.eucrasia.share.ShareIntentPackage
import info.md7.eucrasia.sleep.SleepSegPackage
import info.md7.eucrasia.speech.SpeechPackage

/** Registers React Native's, the widget library's and the app's own native packages. */
class MainApplication : Application(), ReactApplication {

  override val reactNativeHost: ReactNativeHost =
    object : DefaultReactNativeHost(this) {
      // This list sets which modules the React context offers. A package left out here leaves its
      // module names unresolved when looked up.
      override fun getPackages(): List<ReactPackage> = listOf(
        MainReactPackage(), AndroidWidgetPackage(),
        InstalledAppsPackage(), CgmPackage(), CoachPackage(), FamilySyncPackage(),
        CountriesPackage(), DirectionPackage(), NfcTagPackage(), ShareIntentPackage(),
        SleepSegPackage(), SpeechPackage(),
      )

      override fun getJSMainModuleName(): String = "index"

      // False, so JS runs from the packaged bundle and not from a development server.
      override fun getUseDeveloperSupport(): Boolean = false

      override val isNewArchEnabled: Boolean = true
      // Both the new architecture and the Hermes engine are switched on for this host.
      override val isHermesEnabled: Boolean = true
    }

  /**
   * This is a getter, so each read calls getDefaultReactHost again with the same native host.
   */
  override val reactHost: ReactHost
    get() = getDefaultReactHost(applicationContext, reactNativeHost)

  override fun onCreate() {
    super.onCreate()
    // SoLoader must be initialised before load(), which loads the new architecture's native
    // libraries.
    SoLoader.init(this, OpenSourceMergedSoMapping)
    load()
  }
}
