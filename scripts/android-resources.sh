#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# target/aar, puts their classes into target/classes, and runs Debian's aapt once over the app's and the
# AARs' resources to make the R classes and the resource apk that Robolectric reads.
set -euo pipefail
T=target
X=$T/aar-x
rm -rf "$X"
mkdir -p "$X" "$T/classes/com/android/tools"

RES=(-S src/main/res)
PKGS=com.renrerel.mobile.android.mauui:com.renrerel.mobile.android.mau:com.renrerel.common.ui:com.renrerel.android.kapsule.view.ui:com.renrerel.android.baseklib
for aar in "$T"/aar/*.aar; do
  d=$X/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 reads resources written for aapt2 only after these rewrites
    find "$d/res" -name '*.xml' -exec sed -i -E \
      -e 's/<id name=/<item type="id" name=/g' \
      -e 's/(<attr[^>]*) format="[^"]*"([^>]*name="android:)/\1\2/g' \
      -e 's/(<attr[^>]*name="android:[^"]*")([^>]*) format="[^"]*"/\1\2/g' \
      -e 's/"@id\//"@+id\//g' {} +
    RES+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    PKGS=$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done

R=$(mktemp -d)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  "${RES[@]}" --extra-packages "$PKGS" \
  -J "$R" -F "$T/resources.apk"
rm -rf "$T/generated-sources/r"
mkdir -p "$T/generated-sources"
mv "$R" "$T/generated-sources/r"

cat > "$T/classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.apk
android_custom_package=com.renrerel.mauui
EOF
