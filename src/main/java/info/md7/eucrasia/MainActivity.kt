package info.md7.eucrasia

import android.content.Intent
import com.facebook.react.ReactActivity

/** The activity JS runs in; share intents reach it. */
class MainActivity : ReactActivity() {
  override fun getMainComponentName(): String = "main"

  // singleTask: a share sent while the app runs arrives here; ShareIntent reads the current intent.
  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    setIntent(intent)
  }
}
