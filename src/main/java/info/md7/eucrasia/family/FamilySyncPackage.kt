package info.md7.eucrasia.family

import com.facebook.react.BaseReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

/**
 * The literal "FamilySync" must match in both getModule and the info provider, and must match the
 * name FamilySyncModule reports. Otherwise the module is never created.
 */
class FamilySyncPackage : BaseReactPackage() {
  override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? =
    if (name == "FamilySync") FamilySyncModule(reactContext) else null

  override fun getReactModuleInfoProvider() = ReactModuleInfoProvider {
    mapOf("FamilySync" to ReactModuleInfo(
      "FamilySync", FamilySyncModule::class.java.name,
      /* canOverrideExistingModule */ false,
      /* needsEagerInit */ false,
      /* isCxxModule */ false,
      /* isTurboModule */ false))
  }
}
