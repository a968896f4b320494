#!/bin/bash
# Unpacks the AAR dependencies (classes onto the class path, res/ for aapt) and makes R for the
# app and every library package with Debian's aapt; writes Robolectric's test_config.properties.
set -e
cd "$(dirname "$0")/.."
top=$(pwd)
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
args=()
packages=()
for scope in main test; do
  out=$t/classes
  [ $scope = test ] && out=$t/test-classes
  for f in $t/aars/$scope/*.aar; do
    [ -e "$f" ] || continue
    d=$t/aar/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qn "$j" -d $out
    done
    [ $scope = main ] || continue
    if [ -d "$d/res" ]; then
      # aapt v1 syntax: <id/> items, no format on android: attrs, no forward @id references
      find "$d/res" -name '*.xml' -exec perl -pi -e 's/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g; s/(<attr name="android:[^"]+")\s+format="[^"]*"/$1/g; s/<attr format="[^"]*" (name="android:)/<attr $1/g; s/"\@id\//"\@+id\//g' {} +
      args+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
      packages+=($(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2))
    fi
  done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  -F $t/resources.ap_ --extra-packages "$extra"
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/$t/resources.ap_
android_custom_package=com.tallelix.dions.mysag2021
PROPS
