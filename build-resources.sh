#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, puts their classes on the class path,
# makes R for the app and each library with Debian's aapt, and writes Robolectric's test config.
set -euo pipefail
target=$1
app=$(cd "$target/.." && pwd)
cd "$target"
rm -rf aar-x r && mkdir -p aar-x r classes test-classes/com/android/tools
for aar in aar/*.aar; do
  dir=aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d classes -x 'META-INF/*'
  done
  # aapt 1 rejects <id name="x"/> in values
  [ -d "$dir/res/values" ] && sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' "$dir"/res/values/*.xml
done
packages=$(for m in $(ls -d aar-x/*/ | sort); do [ -d "$m/res" ] && sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m/AndroidManifest.xml" | head -1; done | paste -sd:)
libres=$(for m in $(ls -d aar-x/*/ | sort); do [ -d "$m/res" ] && printf -- '-S %s ' "$m/res"; done)
aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
  -M "$app/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
  -S "$app/src/main/res" $libres -J r -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$app/src/main/AndroidManifest.xml
android_merged_assets=$app/src/main/assets
android_custom_package=co.melravel
PROPS
