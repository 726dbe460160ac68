#!/usr/bin/env bash
# Puts each AAR's classes.jar on the class paths and runs Debian's aapt over the app's
# and the AARs' resources: R for the app and every library, and the resource apk for Robolectric.
# Called by Maven (generate-sources) with the build folder as $1.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
mkdir -p "$T/classes" "$T/test-classes" "$T/aar/x" "$T/aar/res" "$T/generated-sources/r" "$T/aapt"

extract() { # folder of AARs, class output
  for a in "$1"/*.aar; do
    n=$(basename "$a" .aar); d="$T/aar/x/$n"
    [[ -f "$d/.done" ]] && continue
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
    [[ -f "$d/classes.jar" ]] && unzip -qqo "$d/classes.jar" -x META-INF/MANIFEST.MF -d "$2"
    touch "$d/.done"
  done
}
extract "$T/aar/main" "$T/classes"
[[ -d "$T/aar/test" ]] && extract "$T/aar/test" "$T/test-classes"

# aapt v1 can't read some aapt2 syntax: rewrite copies of the AAR res.
resdirs=(); pkgs=()
for m in "$T/aar/main"/*.aar; do
  n=$(basename "$m" .aar); d="$T/aar/x/$n"
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [[ -n "$p" ]] && pkgs+=("$p")
  if [[ -d "$d/res" && -n "$(ls -A "$d/res")" ]]; then
    r="$T/aar/res/$n"
    if [[ ! -f "$r/.done" ]]; then
      rm -rf "$r"; mkdir -p "$r"; cp -r "$d/res" "$r/"
      find "$r" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g'
      find "$r" -path '*/res/*' -name '*.xml' ! -path '*/res/values*' -print0 | xargs -0 -r sed -i -E 's#="@id/#="@+id/#g'
      touch "$r/.done"
    fi
    resdirs+=(-S "$r/res")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx 'com.prinodor.freemusic.mp3downloader' | paste -sd:)
assets=(); [[ -d src/main/assets ]] && assets=(-A src/main/assets)
rm -f "$T/aapt/res.apk"  # a failed run must not leave the last build's apk in use
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${resdirs[@]}" "${assets[@]}" \
  -I "$T/aapt-framework/android-all-14-robolectric-10818077.jar" \
  --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/aapt/res.apk" 2>&1 | grep -v 'nothing matches overlay file' || true
[[ -f "$T/aapt/res.apk" ]] || { echo "aapt failed" >&2; exit 1; }
