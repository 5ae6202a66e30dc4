package info.md7.eucrasia.locale

import com.facebook.react.BaseReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

/**
 * Creates CountriesModule only for its NAME. The flags register a plain, lazily created module
 * that is not a TurboModule.
 */
class CountriesPackage : BaseReactPackage() {
  override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? =
    if (name == CountriesModule.NAME) CountriesModule(reactContext) else null

  override fun getReactModuleInfoProvider() = ReactModuleInfoProvider {
    mapOf(CountriesModule.NAME to ReactModuleInfo(
      CountriesModule.NAME, CountriesModule::class.java.name,
      false, false, false, false))
  }
}
