// Stand-in for React Native's native runtime: the real host starts Hermes and the JS bundle, so
// getDefaultReactHost hands out one StandInReactHost per app instead.
package stubs.react;

import android.content.Context;
import com.facebook.react.ReactHost;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.defaults.DefaultReactHost;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(value = DefaultReactHost.class, isInAndroidSdk = false)
public class ShadowDefaultReactHost {
  private static ReactHost host;

  @Implementation
  protected static synchronized ReactHost getDefaultReactHost(
      Context context, ReactNativeHost reactNativeHost) {
    if (host == null) host = StandInReactHost.create(context, reactNativeHost);
    return host;
  }

  @Resetter
  public static synchronized void reset() {
    host = null;
    StandInReactHost.reset();
  }
}
