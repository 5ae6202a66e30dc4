/*
 * Makes the SpeechLive native module available to React Native. getModule returns a new
 * SpeechModule only for SpeechModule.NAME and null otherwise. The info provider declares that
 * single name and class with all four flags false.
 */
package info.md7.eucrasia.speech

import com.facebook.react.BaseReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

class SpeechPackage : BaseReactPackage() {

  override fun getModule(
    name: String,
    reactContext: ReactApplicationContext
  ): NativeModule? =
    if (name == SpeechModule.NAME) SpeechModule(reactContext) else null

  override fun getReactModuleInfoProvider(): ReactModuleInfoProvider =
    ReactModuleInfoProvider {
      mapOf(
        SpeechModule.NAME to ReactModuleInfo(
          SpeechModule.NAME, SpeechModule::class.java.name,
          false, false, false, false
        )
      )
    }
}
