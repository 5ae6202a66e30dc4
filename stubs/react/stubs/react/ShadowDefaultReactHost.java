// Stand-in for React Native's native runtime: the real host starts Hermes and the JS bundle, so
// getDefaultReactHost hands out one StandInReactHost per app instead.
package stubs.react;

import android.content.Context;
import com.facebook.react.ReactHost;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.defaults.DefaultReactHost;
import java.util.Map;
import java.util.WeakHashMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = DefaultReactHost.class, isInAndroidSdk = false)
public class ShadowDefaultReactHost {
  private static final Map<Context, ReactHost> hosts = new WeakHashMap<>();

  /** One host per app (each test has its own app). */
  @Implementation
  protected static synchronized ReactHost getDefaultReactHost(
      Context context, ReactNativeHost reactNativeHost) {
    return hosts.computeIfAbsent(context.getApplicationContext(),
        app -> StandInReactHost.create(app, reactNativeHost));
  }
}
