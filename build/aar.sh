#!/usr/bin/env bash
# Opens each AAR that Maven copied to target/aars: its classes.jar, res/ and manifest go to target/aar/<name>/.
set -euo pipefail
cd "$(dirname "$0")/../target"
for f in aars/*.aar; do
  d=aar/$(basename "$f" .aar)
  [ -d "$d" ] && continue
  mkdir -p "$d"
  unzip -q -o "$f" 'classes.jar' 'res/*' 'AndroidManifest.xml' -d "$d" >/dev/null 2>&1 || [ $? -eq 11 ]
done
python3 ../build/aar-res.py aar
