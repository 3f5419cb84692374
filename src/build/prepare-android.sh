#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, phase generate-sources):
# unpacks the AARs that dependency:copy-dependencies put in target/aar-main and target/aar-test,
# then links the app's resources with the AARs' ones using Debian's aapt into R classes and the
# apk and manifest config that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/../.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

unpack() { # $1 = aar, $2 = class output folder
  local name dir
  name=$(basename "$1" .aar)
  dir="$T/aar/$name"
  mkdir -p "$dir"
  unzip -oq "$1" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    unzip -oq "$dir/classes.jar" -d "$2" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF'
  fi
  for jar in "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -oq "$jar" -d "$2" -x 'META-INF/MANIFEST.MF'
  done
  return 0
}

for aar in "$T"/aar-main/*.aar; do [ -f "$aar" ] && unpack "$aar" "$T/classes"; done
for aar in "$T"/aar-test/*.aar; do [ -f "$aar" ] && unpack "$aar" "$T/test-classes"; done

# Resource folders of the AARs, rewritten where aapt1 does not read what aapt2 accepts.
RES_ARGS=()
PACKAGES=()
for dir in "$T"/aar/*/; do
  [ -d "$dir/res" ] || continue
  [ -n "$(ls -A "$dir/res")" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' {} +
  RES_ARGS+=(-S "$dir/res")
  PACKAGES+=("$pkg")
done
PACKAGES+=(si.melnerix.aPATInterLayerLibrary)
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")

ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" -F "$T/app.apk" --extra-packages "$EXTRA" \
  "${ASSETS[@]}" -S src/main/res "${RES_ARGS[@]}"

mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.apk
android_custom_package=si.melnerix.apat
PROPS
