#!/usr/bin/env bash
# Android resource step of the Maven build, run by exec-maven-plugin in generate-sources, after
# maven-dependency-plugin:copy-dependencies (includeTypes aar) has filled target/aar-files/.
#   $1 = project basedir   $2 = project build directory (target)
# Needs Debian's aapt (v1) and android-framework-res (framework-res.apk).
# Unpacks every AAR, puts its classes into target/classes, runs aapt once over the app's and the
# libraries' resources -> target/generated-sources/r/**/R.java + target/resources.ap_, and writes
# target/test-classes/com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
BASE=$(cd "$1" && pwd); TARGET=$2
AAR_FILES=$TARGET/aar-files
AARS=$TARGET/aars
CLASSES=$TARGET/classes
GEN=$TARGET/generated-sources/r
APK=$TARGET/resources.ap_
MANIFEST=$BASE/src/main/AndroidManifest.xml
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}

command -v "$AAPT" >/dev/null || { echo "build-res.sh: aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "build-res.sh: $FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "build-res.sh: unzip missing: apt-get install -y unzip" >&2; exit 1; }

shopt -s nullglob
rm -rf "$AARS" "$GEN"
mkdir -p "$AARS" "$GEN" "$CLASSES"
res_args=(-S "$BASE/src/main/res")          # app first: leftmost -S wins on a duplicate
pkgs=()
for f in "$AAR_FILES"/*.aar; do
  d=$AARS/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$CLASSES"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    if [ -n "$p" ]; then pkgs+=("$p"); fi
  fi
done
# the next copy-dependencies then holds exactly the current dependency set (it never deletes)
rm -rf "$AAR_FILES"

extra=()
if [ ${#pkgs[@]} -gt 0 ]; then extra=(--extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)"); fi

"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FRAMEWORK" \
  "${res_args[@]}" "${extra[@]}" \
  -J "$GEN" \
  -F "$APK"

# Robolectric 4.18.1 (default BINARY resources mode) reads exactly these three keys
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -n1)
mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$app_pkg
PROPS
