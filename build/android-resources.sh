#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/android, puts their classes on the class paths,
# compiles their resources with the app's by Debian's aapt (R classes for every package) and
# writes the keys that Robolectric reads to load the resource apk. Called by the pom.
set -euo pipefail
target=$(cd "$1" && pwd)
root=$(pwd)
android="$target/android"
classes="$target/classes"
mkdir -p "$classes" "$target/test-classes" "$target/generated-sources/r"

for aar in $(find "$android" -name '*.aar' | sort); do
  unzip -qo "$aar" -d "${aar%.aar}"
done

# The support libraries' classes first, AndroidX on top, so AndroidX's copies of shared classes win.
jars() { find "$android/aar-main" -path "*/$1/*" \( -name classes.jar -o -path '*/libs/*.jar' \) | sort; }
for jar in $( (jars com/android/support; jars android/arch) ) \
           $(find "$android/aar-main" \( -name classes.jar -o -path '*/libs/*.jar' \) \
               -not -path '*/com/android/support/*' -not -path '*/android/arch/*' | sort); do
  unzip -qo "$jar" -d "$classes" -x 'META-INF/*'
done
for jar in $(find "$android/aar-test" \( -name classes.jar -o -path '*/libs/*.jar' \) | sort); do
  unzip -qo "$jar" -d "$target/test-classes" -x 'META-INF/*'
done

# aapt 1 reads no aapt2-era XML: rewrite what it trips on.
cp -r "$root/src/main/res" "$android/res-app"
libres=$(for m in $(find "$android/aar-main" -name AndroidManifest.xml -not -path '*/com/android/support/*' -not -path '*/android/arch/*' | sort); do
  [ -d "$(dirname "$m")/res" ] && echo "$(dirname "$m")/res"; done || true)
for res in "$android/res-app" $libres; do
  find "$res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
  find "$res" -name '*.xml' -not -path '*/values*/*' -exec sed -i 's#"@id/#"@+id/#g' {} +
done
for res in $libres; do
  find "$res" -path '*/values*/*.xml' -exec perl -pi -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#$1#g; s#<attr\s+format="[^"]*"\s+(name="android:[^"]*")#<attr $1#g' {} +
done

packages=""
for manifest in $(find "$android/aar-main" -name AndroidManifest.xml | sort); do
  dir=$(dirname "$manifest")
  if [ -s "$dir/R.txt" ]; then
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)"
  fi
done

args=()
for res in $libres; do args+=(-S "$res"); done
if ! out=$(aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S "$android/res-app" "${args[@]}" \
      -I /usr/share/android-framework-res/framework-res.apk -F "$android/resources.ap_" \
      -J "$target/generated-sources/r" --extra-packages "${packages#:}" 2>&1); then
  echo "aapt failed:" >&2; echo "$out" >&2; exit 1
fi

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$android/resources.ap_
android_custom_package=com.renrilia.android.tvfood
PROPS
