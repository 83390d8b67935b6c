#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved (classes into target/classes or target/test-classes) and has
# Debian's aapt make R for the app and the libraries, and the resources.ap_ that Robolectric loads.
set -euo pipefail
BASEDIR=$1; T=$BASEDIR/target; A=$T/android; GEN=$T/generated-sources/r
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
rm -rf "$GEN" "$A/aar" "$A/resources.ap_"; mkdir -p "$GEN" "$A/aar" "$T/classes" "$T/test-classes"
res_args=(-S "$BASEDIR/src/main/res"); pkgs=()      # first -S wins: app first, then Maven order
unpack() {  # $1 = list file from build-classpath, $2 = class output dir
  local list; list=$(cat "$1"); [ -z "$list" ] && return 0
  IFS=':' read -r -a aars <<< "$list"
  for aar in "${aars[@]}"; do
    local d="$A/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
    if [ "$2" = "$T/classes" ]; then
      if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
          -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
          -e 's#<attr format="[^"]*" name="(android:[^"]+)"[[:space:]]*/>#<attr name="\1"/>#g' {} +
        find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#="@id/#="@+id/#g' {} +
        res_args+=(-S "$d/res")
      fi
      [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
  return 0
}
unpack "$A/aar-main.txt" "$T/classes"; unpack "$A/aar-test.txt" "$T/test-classes"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" "${res_args[@]}" -A "$BASEDIR/src/main/assets" \
  -I "$FW" --min-sdk-version 21 --target-sdk-version 34 \
  --extra-packages "$extra" -J "$GEN" -F "$A/resources.ap_" --output-text-symbols "$A"
