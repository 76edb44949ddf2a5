#!/bin/sh
# Unzips the AARs copied to target/aar (classes into target/classes, res/ into the aapt run), makes R
# for the app and each library package with Debian's aapt, pins the numbered speed icons to
# consecutive ids from 0x7f07009e, and tells Robolectric where the resources are.
# Args: <basedir> <target dir>
set -e
B=$1; T=$2; RES=""; PKGS=""
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools" "$T/public/values"
for a in "$T"/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  [ -d "$d/res" ] && RES="$RES -S $d/res"
  [ -s "$d/R.txt" ] && PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
PKGS=$(echo "${PKGS#:}" | tr ':' '\n' | sort -u | paste -sd: -)
# TrafficNotificatioService adds the speed to the id of wkb000 (2131165342): wkb000..wkb999, wmb010..wmb190
ls "$B/src/main/res/drawable" | sed -n 's/^\(w[km]b[0-9]*\)\.png$/\1/p' | sort |
  awk 'BEGIN { print "<resources>" } { printf "<public type=\"drawable\" name=\"%s\" id=\"0x%08x\"/>\n", $1, 2131165342 + NR - 1 }
       END { print "</resources>" }' > "$T/public/values/public.xml"
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" -S "$T/public" $RES \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$PKGS" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
P
