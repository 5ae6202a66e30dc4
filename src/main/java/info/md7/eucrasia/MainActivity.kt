package info.md7.eucrasia

import com.facebook.react.ReactActivity

/** The activity JS runs in; share intents reach it. */
class MainActivity : ReactActivity() {
  override fun getMainComponentName(): String = "main"
}
