#!/usr/bin/env bash
# Build step run by Maven (generate-sources) with the build folder as $1 (default target): unzips
# the AARs that maven-dependency-plugin copied to its aars/, puts their classes on the class
# paths, runs aapt over src/main/res and the AARs' res to make R and resources.ap_, and writes
# Robolectric's test_config.properties.
set -e
base=$(cd "$(dirname "$0")" && pwd)
target=$(cd "${1:-$base/target}" && pwd)
cd "$target"
mkdir -p classes test-classes/com/android/tools generated-sources/r
res=(); pkgs=''
for kind in main test; do
  out=classes; [ $kind = test ] && out=test-classes
  for a in aars/$kind/*.aar; do
    [ -e "$a" ] || continue
    [ $kind = test ] && [ -e "aars/main/$(basename "$a")" ] && continue
    d=aars/x/$(basename "$a" .aar); rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -e "$j" ]; then unzip -qqo "$j" -d $out -x 'META-INF/*' || [ $? = 11 ]; fi
    done
    if [ $kind = main ]; then
      [ -d "$d/res" ] && res+=(-S "$d/res")
      pkgs="$pkgs$(sed -n 's/.*package="\([a-zA-Z0-9_.]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1):"
    fi
  done
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" "${res[@]}" \
  --extra-packages "${pkgs}com.framework.jcodecraeer" -J generated-sources/r -F resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.dralalix.examapp\n' \
  "$base/src/main/AndroidManifest.xml" "$target/resources.ap_" \
  > test-classes/com/android/tools/test_config.properties
