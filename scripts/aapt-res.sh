#!/bin/bash
# Generates R (billions.subs.mager and the extra packages) with Debian's aapt from src/main/res and
# the resources of the AAR dependencies, puts the AARs' classes into target/classes, and writes the
# resource apk and test_config.properties that Robolectric loads.
set -euo pipefail
BASE=${1:?basedir}; T=$BASE/target
MORE_PKGS=${2:-}
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
RES_ARGS=(); PKGS=()
rm -rf "$T/aar"; mkdir -p "$T/aar"
for f in "$T"/aar-files/*.aar; do
  n=$(basename "$f" .aar); mkdir -p "$T/aar/$n"; unzip -qo "$f" -d "$T/aar/$n"
done
for d in "$T"/aar/*/; do
  # unzip exits 11 when a jar holds only META-INF (support-v4 28.0.0 is such an umbrella)
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && { unzip -qo "$j" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; }
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && PKGS+=("$p")
done
EXTRA=$(IFS=:; echo "${PKGS[*]:-}")
[ -n "$MORE_PKGS" ] && EXTRA="$EXTRA:$MORE_PKGS"
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${RES_ARGS[@]}" "${ASSETS[@]}" -I "$FW" \
  ${EXTRA:+--extra-packages "$EXTRA"} -J "$T/generated-sources/r" -F "$T/app-res.apk" > "$T/aapt.log" 2>&1 \
  || { cat "$T/aapt.log"; exit 1; }
grep -v "nothing matches overlay" "$T/aapt.log" || true
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$T/app-res.apk
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_custom_package=$(grep -o 'package="[^"]*"' "$BASE/src/main/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
P
