#!/usr/bin/env bash
# Runs in generate-sources, after maven-dependency-plugin copied the AARs to target/aar and target/aar-test:
#  - unzips the AARs' classes.jar (and libs/*.jar) into target/classes (test-scope AARs: target/test-classes)
#  - compiles src/main/res with every AAR's res/ through Debian's aapt: R.java for com.dortevex.ota,
#    com.dortevex.base and every AAR's package, and the resource apk that Robolectric loads
#  - writes com/android/tools/test_config.properties, where Robolectric finds the manifest and resources
set -euo pipefail
BASE=$1; TARGET=$2
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || { echo "need: apt-get install aapt android-framework-res" >&2; exit 1; }

for f in "$TARGET"/aar/*.aar "$TARGET"/aar-test/*.aar; do
  [ -f "$f" ] || continue
  d=${f%.aar}; rm -rf "$d"; mkdir -p "$d"
  unzip -qo "$f" 'AndroidManifest.xml' 'classes.jar' 'libs/*' 'res/*' -d "$d" >/dev/null 2>&1 || [ $? -eq 11 ]
done

unpack_classes() { # $1 = folder of unpacked AARs, $2 = class folder
  mkdir -p "$2"
  for aar in "$1"/*/; do
    for j in "$aar"classes.jar "$aar"libs/*.jar; do
      [ -f "$j" ] || continue
      unzip -qo "$j" -d "$2" -x 'META-INF/*' >/dev/null 2>&1 || [ $? -eq 11 ]   # 11: a pattern matched nothing
    done
  done
  return 0
}
unpack_classes "$TARGET/aar" "$TARGET/classes"
[ -d "$TARGET/aar-test" ] && unpack_classes "$TARGET/aar-test" "$TARGET/test-classes"

RES_ARGS=(-S "$BASE/src/main/res")
PKGS=(com.dortevex.base)
for aar in "$TARGET"/aar/*/; do
  [ -d "$aar/res" ] && RES_ARGS+=(-S "$aar/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PKGS+=("$pkg")
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")

mkdir -p "$TARGET/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" "${RES_ARGS[@]}" \
  -I "$FRAMEWORK" \
  -J "$TARGET/generated-sources/r" --extra-packages "$EXTRA" \
  -F "$TARGET/resources.ap_"

mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$TARGET/resources.ap_
android_custom_package=com.dortevex.ota
PROPS
