package info.md7.eucrasia.coach

import com.facebook.react.BaseReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

/**
 * Creates CoachModule only for its NAME. The info flags register a plain, lazily created module
 * that is not a TurboModule.
 */
class CoachPackage : BaseReactPackage() {
  override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? =
    if (name == CoachModule.NAME) CoachModule(reactContext) else null

  override fun getReactModuleInfoProvider() = ReactModuleInfoProvider {
    mapOf(CoachModule.NAME to ReactModuleInfo(
      CoachModule.NAME, CoachModule::class.java.name,
      false, false, false, false))
  }
}
