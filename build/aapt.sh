#!/usr/bin/env bash
# Makes R.java for the app, for every R package the code imports (build/r-packages.txt)
# and for each library AAR, plus the binary resource table Robolectric reads (with src/main/assets).
set -euo pipefail
cd "$(dirname "$0")/.."
res=(-S src/main/res)
pkgs=$(paste -sd: build/r-packages.txt)
for d in target/aar/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -f "$d/AndroidManifest.xml" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r --extra-packages "$pkgs" \
  -F target/resources.ap_
