#!/usr/bin/env bash
# Unzips the support AARs' classes onto the class path, compiles the resources with aapt (R and
# target/resources.ap_) and writes the config Robolectric reads to find them.
set -e
root=$(pwd)
t=$root/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/unpacked"
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  rm -rf "$t/unpacked/$name" && mkdir -p "$t/unpacked/$name"
  (cd "$t/unpacked/$name" && unzip -q -o "$aar")
  if [ "$name" = monitor ]; then dest=$t/test-classes; else dest=$t/classes; fi
  (cd "$dest" && unzip -q -o "$t/unpacked/$name/classes.jar")
done
aapt package -f -m --auto-add-overlay --extra-packages android.support.v7.appcompat \
  -M src/main/AndroidManifest.xml -S src/main/res -S "$t/unpacked/appcompat-v7/res" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.dalbenia.heritageadmin.activities
PROPS
