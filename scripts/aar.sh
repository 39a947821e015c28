#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar-files, puts their classes on the class path,
# and runs aapt over the app's and the AARs' resources to make the R classes and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
fw=${1:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p target/aar target/classes target/generated-sources/r target/test-classes/com/android/tools
res_args=()
pkgs="com.dravirex.xflibrary"
for f in target/aar-files/*.aar; do
  name=$(basename "$f" .aar)
  dir=target/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$f" -d "$dir"
  fi
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d target/classes
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  --extra-packages "$pkgs" -I "$fw" -J target/generated-sources/r -F target/resources.ap_
# the first commit ships its own Manifest.java
rm -f target/generated-sources/r/com/velnerix/yishequ/Manifest.java
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$base/target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.velnerix.yishequ
PROPS
