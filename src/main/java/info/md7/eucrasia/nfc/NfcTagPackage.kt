/*
 * Registers NfcTagModule with React Native. getModule builds the module only when asked for its
 * NAME, and the info provider lists it under that same name.
 */
package info.md7.eucrasia.nfc

import com.facebook.react.BaseReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

class NfcTagPackage : BaseReactPackage() {
  override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? {
    // Any other name returns null, so this package supplies only this one module.
    return if (name == NfcTagModule.NAME) NfcTagModule(reactContext) else null
  }

  override fun getReactModuleInfoProvider() = ReactModuleInfoProvider {
    mapOf(
      NfcTagModule.NAME to ReactModuleInfo(
        NfcTagModule.NAME,
        NfcTagModule::class.java.name,
        false,
        false,
        false,
        false
      )
    )
  }
}
