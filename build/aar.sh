#!/bin/bash
# For each AAR that maven-dependency-plugin copied into $1 (as NAME.zip): its classes.jar goes into
# the output folder $3 (so on the compile and test class paths), and its res/ is compiled by aapt
# with the app's, which writes R.java for the app and for each library package, and the resource
# package ($2/resources.ap_) that Robolectric reads. test-monitor.zip gives only a jar for the tests.
set -e
AAR=$(cd "$1" && pwd); OUT=$2; CLASSES=$3; BASE=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
cd "$AAR"
for z in *.zip; do
  n=${z%.zip}
  # marker in the output folder, so that a cleaned class folder gets the classes again
  [ -d "$n" ] && [ "$n/stamp" -nt "$z" ] && [ -f "$CLASSES/.aar/$n" ] && continue
  rm -rf "$n" && mkdir -p "$n" && unzip -q -o "$z" classes.jar 'res/*' AndroidManifest.xml -d "$n" 2>/dev/null || true
  [ "$n" = test-monitor ] || [ ! -f "$n/classes.jar" ] || unzip -q -o "$n/classes.jar" -x 'META-INF/MANIFEST.MF' -d "$CLASSES"
  mkdir -p "$CLASSES/.aar" && touch "$n/stamp" "$CLASSES/.aar/$n"
done
stamp=$(cat "$BASE/AndroidManifest.xml" $(find "$BASE/res" "$BASE/assets" -type f | sort) *.zip | md5sum | cut -c1-32)
if [ -f stamp ] && [ "$(cat stamp)" = "$stamp" ] && [ -f "$OUT/resources.ap_" ]; then exit 0; fi
res_args=(); pkgs=()
for d in */; do
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    res_args+=(-S "$AAR/${d%/}/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf "$OUT/generated-sources/r" && mkdir -p "$OUT/generated-sources/r"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors --extra-packages "$extra" \
  -J "$OUT/generated-sources/r" -M "$BASE/AndroidManifest.xml" -S "$BASE/res" -A "$BASE/assets" "${res_args[@]}" \
  -I "$FRAMEWORK" -F "$OUT/resources.ap_"
echo "$stamp" > stamp
