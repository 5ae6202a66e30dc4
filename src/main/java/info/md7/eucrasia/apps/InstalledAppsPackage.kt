/*
 * Registers InstalledAppsModule with React Native. getModule builds it only for the name
 * "InstalledApps" and returns null for any other name, and the info provider declares that same
 * module with all four flags false.
 */
package info.md7.eucrasia.apps

import com.facebook.react.BaseReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

class InstalledAppsPackage : BaseReactPackage() {
  override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? =
    if (name == InstalledAppsModule.NAME) InstalledAppsModule(reactContext) else null

  /**
   * The map key and the first argument must both equal the name that getModule checks.
   */
  override fun getReactModuleInfoProvider() = ReactModuleInfoProvider {
    mapOf(
      InstalledAppsModule.NAME to ReactModuleInfo(
        InstalledAppsModule.NAME, InstalledAppsModule::class.java.name,
        false, false, false, false,
      ),
    )
  }
}
