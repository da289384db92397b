#!/usr/bin/env bash
# Packages the app's resources the way an Android build would, for Robolectric:
# unpacks each AAR (copied by Maven) and takes its classes and resources, runs Debian's aapt over the app's and the AARs' res/,
# compiles the generated R classes and writes com/android/tools/test_config.properties.
# Usage: android-resources.sh <project dir> <target dir>
set -euo pipefail
base=$1
target=$2
aars=$target/aar
gen=$target/generated-sources/r
classes=$target/classes
framework=/usr/share/android-framework-res/framework-res.apk
manifest=$base/src/main/AndroidManifest.xml
assets=$base/src/main/assets

mkdir -p "$classes" "$gen" "$target/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && (cd "$dir" && unzip -qo "$aar")
  fi
  # the AAR's classes (and its bundled jars) go on the class path
  if [ -f "$dir/classes.jar" ] && [ ! -f "$classes/.aar-$(basename "$dir")" ]; then
    (cd "$classes" && unzip -qo "$dir/classes.jar" -x 'META-INF/*' 2>/dev/null)
    for jar in "$dir"/libs/*.jar; do
      [ -f "$jar" ] && (cd "$classes" && unzip -qo "$jar" -x 'META-INF/*' 2>/dev/null)
    done
    touch "$classes/.aar-$(basename "$dir")"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 doesn't know <id name="..."/>
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

version_code=$(sed -n 's/.*VERSION_CODE = \([0-9]*\);.*/\1/p' "$base/src/main/java/com/zendanor/AudysseyMultEq/BuildConfig.java")
version_name=$(sed -n 's/.*VERSION_NAME = "\([^"]*\)";.*/\1/p' "$base/src/main/java/com/zendanor/AudysseyMultEq/BuildConfig.java")

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --non-constant-id --auto-add-overlay --no-version-vectors \
  --version-code "$version_code" --version-name "$version_name" \
  -M "$manifest" -S "$base/src/main/res" "${res_args[@]}" -A "$assets" \
  -I "$framework" -J "$gen" --extra-packages "$extra" \
  -F "$target/resources.ap_"

javac -nowarn -d "$classes" $(find "$gen" -name R.java)

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
android_merged_assets=$assets
android_custom_package=com.zendanor.AudysseyMultEq
EOF
