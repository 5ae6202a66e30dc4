package info.md7.eucrasia.locale

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import java.util.Locale

/**
 * Provides a country list in any UI language, from the platform Locale data
 * (getDisplayCountry). Returns each ISO-3166 country that has a display name in the
 * requested BCP-47 language, with its code, that localized name and its English name.
 */
class CountriesModule(ctx: ReactApplicationContext) : ReactContextBaseJavaModule(ctx) {
  companion object { const val NAME = "Countries" }
  override fun getName() = NAME

  @ReactMethod
  fun list(lang: String, promise: Promise) {
    try {
      // An ill-formed tag does not throw here; its unusable subtags are dropped and names fall
      // back to the platform default.
      val target = Locale.forLanguageTag(lang)
      val arr: WritableArray = Arguments.createArray()
      for (code in Locale.getISOCountries()) {
        val loc = Locale("", code)
        val name = loc.getDisplayCountry(target)
        // Skip countries the platform can't name in the target language: a blank name, or a name
        // equal to the code because getDisplayCountry fell back to it.
        if (name.isBlank() || name == code) continue
        val m: WritableMap = Arguments.createMap()
        m.putString("code", code)
        m.putString("name", name)            // localized display name
        m.putString("en", loc.getDisplayCountry(Locale.ENGLISH)) // English name
        arr.pushMap(m)
      }
      promise.resolve(arr)
    } catch (e: Exception) {
      // Any failure rejects the whole list, so a partial array is never returned.
      promise.reject("countries", e)
    }
  }
}
