#!/usr/bin/env bash
# Puts each AAR's classes on the class path and packages the app's resources with Debian's aapt
# (Maven can neither read an AAR nor run aapt). Args: aar-dir classes-dir generated-dir apk
# widget-library-android-dir framework-res.apk
set -euo pipefail
aar=$1 classes=$2 gen=$3 apk=$4 widget=$5 framework=$6
mkdir -p "$classes" "$gen/com/reactnativeandroidwidget"
res=()
for f in "$aar"/*.aar; do
  d="${f%.aar}"
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; unzip -qo "$f" -d "$d"
    # Debian's framework-res predates android:lStar, which core declares a styleable use of.
    if [ -f "$d/res/values/values.xml" ]; then sed -i '/name="android:lStar"/d' "$d/res/values/values.xml"; fi
  fi
  out=$classes
  case "$(basename "$f")" in monitor-*|espresso-*) out=$classes/../test-classes ;; esac
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'; fi
  case "$(basename "$f")" in
    work-runtime-*|startup-runtime-*|appcompat-*|core-1*) if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi ;;
  esac
done
cat > "$gen/com/reactnativeandroidwidget/BuildConfig.java" <<'JAVA'
package com.reactnativeandroidwidget;

public final class BuildConfig {
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
}
JAVA
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res -S "$widget/src/main/res" "${res[@]}" \
  --auto-add-overlay -I "$framework" -F "$apk" -J "$gen" \
  --custom-package com.reactnativeandroidwidget --extra-packages androidx.work:androidx.startup
