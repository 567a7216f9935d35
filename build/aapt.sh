#!/usr/bin/env bash
# Run by Maven in target/: unpacks the AARs, puts their classes on the class path (androidx.test's
# on the test class path) and has aapt make R and the resources file that Robolectric loads.
# $1: the project folder; $2: the framework resources aapt links against.
set -e
base=$1
mkdir -p aar classes test-classes/com/android/tools generated-sources/r assets
for a in aars/*.aar; do
  d=aar/$(basename "$a" .aar)
  mkdir -p "$d"
  unzip -qo "$a" -d "$d"
done
for j in aar/*/classes.jar aar/*/libs/*.jar; do
  [ -f "$j" ] || continue
  case $j in aar/androidx.test*) out=test-classes ;; *) out=classes ;; esac
  unzip -qo "$j" -d "$out" -x 'META-INF/*'
done
res=()
pkgs=
for d in aar/*; do
  case $d in aar/androidx.test*) continue ;; esac
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  pkgs=$pkgs${pkgs:+:}$p
done
cp -r "$base/src/main/assets/." assets/
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -A assets -I "$2" -J generated-sources/r -F resources.ap_ --extra-packages "$pkgs"
cat > test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$PWD/assets
android_resource_apk=$PWD/resources.ap_
android_custom_package=com.lorrolia.footballization
END
