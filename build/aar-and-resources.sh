#!/usr/bin/env bash
# Puts each AAR's classes on the class path and packages the app's resources with Debian's aapt
# (Maven can neither read an AAR nor run aapt). Args: aar-dir classes-dir generated-dir apk
# widget-library-android-dir framework-res.apk
set -euo pipefail
aar=$1 classes=$2 gen=$3 apk=$4 widget=$5 framework=$6
mkdir -p "$classes" "$gen/com/reactnativeandroidwidget"
res=() packages=()
for f in "$aar"/*.aar; do
  d="${f%.aar}"
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; unzip -qo "$f" -d "$d"
    # Debian's framework-res predates android:lStar, which core declares a styleable use of, and its
    # aapt reads a values id only as <item type="id" name="x"/>.
    if [ -f "$d/res/values/values.xml" ]; then
      sed -i -e '/name="android:lStar"/d' -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|' "$d/res/values/values.xml"
    fi
  fi
  out=$classes
  case "$(basename "$f")" in monitor-*|espresso-*) out=$classes/../test-classes ;; esac
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'; fi
  # As Android's build does, every library on the main class path that has resources gets its R.
  if [ "$out" = "$classes" ] && [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
cat > "$gen/com/reactnativeandroidwidget/BuildConfig.java" <<'JAVA'
package com.reactnativeandroidwidget;

public final class BuildConfig {
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
}
JAVA
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res -S "$widget/src/main/res" "${res[@]}" \
  --auto-add-overlay -I "$framework" -F "$apk" -J "$gen" \
  --custom-package com.reactnativeandroidwidget --extra-packages "$(IFS=:; echo "${packages[*]}")"
