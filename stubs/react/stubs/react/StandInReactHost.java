// Stand-in for React Native's native runtime (Hermes and the JS bundle cannot load on the JVM).
// The host's current context is a BridgeReactContext of the app whose instance stays active: it
// creates each native module on first lookup by name from the app's ReactNativeHost packages, as
// React Native does, and records every call that reaches JS (device events, headless tasks):
// jsCalls(app). reload(reason) is recorded in reloads(app); start() completes at once.
// createSurface gives a surface whose view is an empty ReactRootView (no JS renders into it), so
// ReactActivity can open; its start and stop complete at once.
package stubs.react;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.facebook.react.BaseReactPackage;
import com.facebook.react.ReactHost;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.interfaces.fabric.ReactSurface;
import com.facebook.react.runtime.internal.bolts.Task;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class StandInReactHost {
  /** One call that reached JS: the JS module's interface name, the method and its arguments. */
  public static final class JsCall {
    public final String module;
    public final String method;
    public final Object[] args;

    JsCall(String module, String method, Object[] args) {
      this.module = module;
      this.method = method;
      this.args = args == null ? new Object[0] : args;
    }

    @Override
    public String toString() {
      return module + "." + method + java.util.Arrays.deepToString(args);
    }
  }

  private static final Map<Context, List<JsCall>> jsCalls = new WeakHashMap<>();
  private static final Map<Context, List<String>> reloads = new WeakHashMap<>();

  public static synchronized List<JsCall> jsCalls(Context app) {
    return jsCalls.computeIfAbsent(app, a -> Collections.synchronizedList(new ArrayList<>()));
  }

  public static synchronized List<String> reloads(Context app) {
    return reloads.computeIfAbsent(app, a -> Collections.synchronizedList(new ArrayList<>()));
  }

  private StandInReactHost() {}

  static ReactHost create(Context context, ReactNativeHost reactNativeHost) {
    Context app = context.getApplicationContext();
    BridgeReactContext reactContext = new BridgeReactContext(app);
    Map<String, NativeModule> modules = new HashMap<>();
    CatalystInstance instance = proxy(CatalystInstance.class, (p, m, a) -> {
      switch (m.getName()) {
        case "getNativeModule":
          // A lookup by class rather than by name gets null here, whereas React Native's
          // CatalystInstance also returns modules looked up by class.
          return a[0] instanceof String ? module(reactNativeHost, reactContext, modules, (String) a[0]) : null;
        case "getJSModule":
          return jsModule(app, (Class<?>) a[0]);
        case "getReactQueueConfiguration":
          MessageQueueThread main = mainThreadQueue();
          // The UI, JS and native-modules queues are all this one main-looper queue, whereas React
          // Native runs JS and native modules on threads of their own.
          return proxy(ReactQueueConfiguration.class, (p2, m2, a2) -> main);
        default:
          // Every other CatalystInstance method does nothing and returns false, zero or null from
          // defaultValue.
          return defaultValue(m);
      }
    });
    reactContext.initializeWithInstance(instance);
    return proxy(ReactHost.class, (p, m, a) -> {
      switch (m.getName()) {
        case "getCurrentReactContext":
          return reactContext;
        case "getLifecycleState":
          return reactContext.getLifecycleState();
        case "onHostResume":
          reactContext.onHostResume((Activity) a[0]);
          return null;
        case "onHostPause":
          reactContext.onHostPause();
          return null;
        case "onHostDestroy":
          reactContext.onHostDestroy();
          return null;
        case "reload":
          reloads(app).add((String) a[0]);
          return Task.forResult(null);
        case "start":
          return Task.forResult(null);
        case "createSurface":
          return surface(new ReactRootView((Context) a[0]));
        // Every other ReactHost method does nothing and returns false, zero or null from
        // defaultValue.
        default:
          return defaultValue(m);
      }
    });
  }

  private static ReactSurface surface(ReactRootView view) {
    return proxy(ReactSurface.class, (p, m, a) -> {
      switch (m.getName()) {
        case "getView":
          return view;
        case "start":
        case "stop":
          return Task.forResult(null);
        default:
          return defaultValue(m);
      }
    });
  }

  /** Every React queue runs on the main looper, the thread that the tests drive. */
  private static MessageQueueThread mainThreadQueue() {
    Handler handler = new Handler(Looper.getMainLooper());
    return proxy(MessageQueueThread.class, (p, m, a) -> {
      switch (m.getName()) {
        case "runOnQueue":
          return handler.post((Runnable) a[0]);
        case "isOnThread":
          return Looper.myLooper() == Looper.getMainLooper();
        default:
          return defaultValue(m);
      }
    });
  }

  private static synchronized NativeModule module(
      ReactNativeHost host, BridgeReactContext context, Map<String, NativeModule> modules, String name) {
    NativeModule found = modules.get(name);
    if (found != null) return found;
    for (ReactPackage pkg : packages(host)) {
      // Packages of any other kind are skipped, whereas React Native also collects modules from a
      // plain ReactPackage through createNativeModules.
      if (!(pkg instanceof BaseReactPackage)) continue;
      found = ((BaseReactPackage) pkg).getModule(name, context);
      if (found != null) {
        found.initialize();
        modules.put(name, found);
        return found;
      }
    }
    return null;
  }

  @SuppressWarnings("unchecked")
  private static List<ReactPackage> packages(ReactNativeHost host) {
    try {
      Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
      getPackages.setAccessible(true);
      return (List<ReactPackage>) getPackages.invoke(host);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  private static Object jsModule(Context app, Class<?> type) {
    return proxy(type, (p, m, a) -> {
      if (m.getDeclaringClass() == Object.class) return defaultValue(m);
      // The call is only appended to the app's list; its return value is null even where the JS
      // module method declares a result.
      jsCalls(app).add(new JsCall(type.getSimpleName(), m.getName(), a));
      return null;
    });
  }

  @SuppressWarnings("unchecked")
  private static <T> T proxy(Class<T> type, InvocationHandler handler) {
    return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
      if (m.getName().equals("hashCode") && m.getParameterCount() == 0) return System.identityHashCode(p);
      if (m.getName().equals("equals") && m.getParameterCount() == 1) return p == a[0];
      if (m.getName().equals("toString") && m.getParameterCount() == 0) return type.getSimpleName() + " stand-in";
      return handler.invoke(p, m, a);
    });
  }

  private static Object defaultValue(Method m) {
    Class<?> t = m.getReturnType();
    if (t == boolean.class) return false;
    if (t == int.class) return 0;
    if (t == long.class) return 0L;
    if (t == double.class) return 0.0;
    if (t == float.class) return 0f;
    return null;
  }
}
