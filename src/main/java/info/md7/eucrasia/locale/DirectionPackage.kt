package info.md7.eucrasia.locale

import com.facebook.react.BaseReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

/**
 * Creates DirectionModule only for its NAME. The flags register a plain, lazily created module
 * that is not a TurboModule.
 */
class DirectionPackage : BaseReactPackage() {
  override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? =
    if (name == DirectionModule.NAME) DirectionModule(reactContext) else null

  override fun getReactModuleInfoProvider() = ReactModuleInfoProvider {
    mapOf(DirectionModule.NAME to ReactModuleInfo(
      DirectionModule.NAME, DirectionModule::class.java.name,
      false, false, false, false))
  }
}
