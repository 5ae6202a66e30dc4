package info.md7.eucrasia.family

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

/** Registered under "FamilySync", the name FamilySyncPackage matches on. */
class FamilySyncModule(ctx: ReactApplicationContext) : ReactContextBaseJavaModule(ctx) {
  override fun getName() = "FamilySync"
}
