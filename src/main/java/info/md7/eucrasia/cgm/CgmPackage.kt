/*
 * Registers CgmModule with React Native. getModule creates it only when asked for the name "Cgm",
 * and the info provider declares that one module with all four flags set to false.
 */
package info.md7.eucrasia.cgm

import com.facebook.react.BaseReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

class CgmPackage : BaseReactPackage() {
  override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? =
    if (name == CgmModule.NAME) CgmModule(reactContext) else null

  /**
   * The name used here must match the name checked in getModule, or the module is never built.
   */
  override fun getReactModuleInfoProvider() = ReactModuleInfoProvider {
    mapOf(
      CgmModule.NAME to ReactModuleInfo(
        CgmModule.NAME, CgmModule::class.java.name, false, false, false, false,
      ),
    )
  }
}
