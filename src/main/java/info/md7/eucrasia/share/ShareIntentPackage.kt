/*
 * Registers the share bridge with React Native: getModule creates a new ShareIntentModule only for
 * its NAME, and the info provider advertises that same name and class so the module can be
 * discovered.
 */
package info.md7.eucrasia.share

import com.facebook.react.BaseReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

// Package exposing ShareIntentModule.
class ShareIntentPackage : BaseReactPackage() {
  /**
   * Any other name returns null, so this package supplies no other module.
   */
  override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? =
    if (name == ShareIntentModule.NAME) ShareIntentModule(reactContext) else null

  // Describes the module so it can be discovered and registered.
  override fun getReactModuleInfoProvider() = ReactModuleInfoProvider {
    @Suppress("DEPRECATION")
    mapOf(
      ShareIntentModule.NAME to ReactModuleInfo(
        ShareIntentModule.NAME, ShareIntentModule::class.java.name,
        false, false, false, false
      )
    )
  }
}
