#!/usr/bin/env bash
# Opens each AAR that Maven copied to target/aars, after Jetifier (build/Jetify.java, class path
# in $1) has moved the support-library ones to AndroidX: its classes.jar, res/ and manifest go to
# target/aar/<name>/.
set -euo pipefail
cd "$(dirname "$0")/../target"
if [ ! -d aars-jetified ] || [ aars -nt aars-jetified ]; then
  rm -rf aars-jetified aar
  mkdir aars-jetified
  java -cp "$1" ../build/Jetify.java aars aars-jetified
fi
for f in aars-jetified/*.aar; do
  d=aar/$(basename "$f" .aar)
  [ -d "$d" ] && continue
  mkdir -p "$d"
  unzip -q -o "$f" 'classes.jar' 'res/*' 'AndroidManifest.xml' -d "$d" >/dev/null 2>&1 || [ $? -eq 11 ]
done
python3 ../build/aar-res.py aar
