#!/usr/bin/env bash
# Unpacks the Support Library AARs (copied by maven-dependency-plugin) onto the class path and
# runs Debian's aapt over the app's and the libraries' resources: R classes and target/res.apk.
set -euo pipefail
T=target
rm -rf "$T/aar"
mkdir -p "$T/aar" "$T/classes" "$T/test-aar-classes" "$T/generated-sources/aapt"
for f in "$T"/aars/*.aar; do
  n=$(basename "$f" .aar)
  unzip -qo "$f" -d "$T/aar/$n"
  dest="$T/classes"
  # The test-scope AARs that Robolectric brings go on the tests' class path only (surefire).
  case "$n" in androidx.test.*) dest="$T/test-aar-classes" ;; esac
  for j in "$T/aar/$n/classes.jar" "$T/aar/$n"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$dest"; fi
  done
done
rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/test-aar-classes/META-INF/MANIFEST.MF"
libres=()
for l in appcompat-v7 cardview-v7 coordinatorlayout recyclerview-v7 support-compat; do
  libres+=(-S "$T/aar/com.android.support.$l/res")
done
aapt package -f -m --auto-add-overlay \
  --extra-packages android.support.v7.appcompat:android.support.v7.cardview:android.support.coordinatorlayout:android.support.v7.recyclerview:android.support.compat \
  -J "$T/generated-sources/aapt" -M src/main/AndroidManifest.xml -S src/main/res "${libres[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -F "$T/res.apk"
