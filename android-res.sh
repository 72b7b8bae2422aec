#!/bin/sh
# AAR + aapt glue, run from the project dir by exec-maven-plugin (generate-sources). $1 = ${project.build.directory}
set -eu
B=$1; FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null 2>&1 || [ ! -f "$FW" ]; then      # tools: Debian packages
  S=; [ "$(id -u)" = 0 ] || S=sudo
  $S apt-get update && DEBIAN_FRONTEND=noninteractive $S apt-get install -y aapt android-framework-res
fi
x() { unzip -qo "$1" -d "$2"; }                                    # unpack a jar into a class dir
mkdir -p "$B/android/gen" "$B/classes" "$B/test-classes/com/android/tools"
RES=""; PKGS=""
for aar in "$B"/aar/main/*.aar; do                 # compile-scope AARs: classes, res, R package
  [ -f "$aar" ] || continue
  d="$B/android/aar/$(basename "$aar" .aar)"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && x "$j" "$B/classes"; done
  [ -d "$d/res" ] && RES="$RES -S $d/res"
  [ -s "$d/R.txt" ] && PKGS="$PKGS $(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)"
done
for aar in "$B"/aar/test/*.aar; do                 # test-scope AARs (androidx.test:monitor ...): classes only
  [ -f "$aar" ] || continue
  unzip -p "$aar" classes.jar > "$B/android/t.jar"; x "$B/android/t.jar" "$B/test-classes"
done
A=""; [ -d src/main/assets ] && A="-A src/main/assets"
aapt package -f -m --auto-add-overlay \
  --extra-packages "$(echo $PKGS | tr ' ' '\n' | sort -u | paste -sd:)" \
  -M src/main/AndroidManifest.xml -S src/main/res $RES $A -I "$FW" \
  -J "$B/android/gen" -F "$B/android/resources.ap_"
cat > "$B/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$B/android/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
P
