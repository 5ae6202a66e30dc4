// Stand-in for React Native's native runtime: what is put into a native map is kept in Java (see
// ShadowReadableNativeMap), numbers as the JNI layer hands them back (int and double as Double).
package stubs.react;

import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.WritableNativeMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(value = WritableNativeMap.class, isInAndroidSdk = false)
public class ShadowWritableNativeMap extends ShadowReadableNativeMap {
  @Implementation
  protected void putBoolean(String key, boolean value) {
    entries.put(key, value);
  }

  @Implementation
  protected void putDouble(String key, double value) {
    entries.put(key, value);
  }

  @Implementation
  protected void putInt(String key, int value) {
    entries.put(key, (double) value);
  }

  @Implementation
  protected void putLong(String key, long value) {
    entries.put(key, value);
  }

  @Implementation
  protected void putNull(String key) {
    entries.put(key, null);
  }

  @Implementation
  protected void putString(String key, String value) {
    entries.put(key, value);
  }

  @Implementation
  protected void putNativeMap(String key, ReadableNativeMap value) {
    entries.put(key, value);
  }

  @Implementation
  protected void putNativeArray(String key, ReadableNativeArray value) {
    entries.put(key, value);
  }

  @Implementation
  protected void mergeNativeMap(ReadableNativeMap source) {
    entries.putAll(((ShadowReadableNativeMap) Shadow.extract(source)).entries);
  }
}
