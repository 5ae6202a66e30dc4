// Stand-in for React Native's native runtime: a native map keeps its entries in C++ (JNI), which
// cannot load on the JVM, so the shadowed native map keeps them in Java and reads them back.
package stubs.react;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.ReadableType;
import java.util.LinkedHashMap;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ReadableNativeMap.class, isInAndroidSdk = false)
public class ShadowReadableNativeMap {
  final Map<String, Object> entries = new LinkedHashMap<>();

  @Implementation
  protected String[] importKeys() {
    return entries.keySet().toArray(new String[0]);
  }

  @Implementation
  protected Object[] importValues() {
    return entries.values().toArray();
  }

  @Implementation
  protected Object[] importTypes() {
    return entries.values().stream().map(v -> v == null ? ReadableType.Null
        : v instanceof Boolean ? ReadableType.Boolean
        : v instanceof Number ? ReadableType.Number
        : v instanceof String ? ReadableType.String
        : v instanceof ReadableMap ? ReadableType.Map : ReadableType.Array).toArray();
  }
}
