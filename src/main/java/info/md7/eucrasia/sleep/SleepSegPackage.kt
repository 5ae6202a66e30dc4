/*
 * Makes the sleep-segment native module available to React Native. getModule creates a new
 * SleepSegModule only for the name SleepSegModule.NAME and returns null for any other name. The
 * info provider lists that one name and class with all four flags false.
 */
package info.md7.eucrasia.sleep

import com.facebook.react.BaseReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

class SleepSegPackage : BaseReactPackage() {

  override fun getModule(
    name: String,
    reactContext: ReactApplicationContext
  ): NativeModule? =
    if (name == SleepSegModule.NAME) SleepSegModule(reactContext) else null

  override fun getReactModuleInfoProvider(): ReactModuleInfoProvider =
    ReactModuleInfoProvider {
      mapOf(
        SleepSegModule.NAME to ReactModuleInfo(
          SleepSegModule.NAME, SleepSegModule::class.java.name,
          false, false, false, false
        )
      )
    }
}
