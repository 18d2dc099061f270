#!/bin/bash
# Build step run by Maven (pom.xml) before compiling: unpacks each AAR that copy-dependencies left in
# target/aar, puts its classes on the class path (androidx.test's on the test class path only), then
# has Debian's aapt link src/main/res with the AARs' res into R.java and target/app.ap_ for Robolectric.
# Usage: bash resources.sh FRAMEWORK_RES_APK
set -euo pipefail
cd "$(dirname "$0")"
target=$PWD/target
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res=(-S src/main/res)
packages=()
for aar in "$target"/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  classes=$target/classes
  [[ $(basename "$aar") == androidx.test.* ]] && classes=$target/test-classes
  [[ -f $dir/classes.jar ]] && (cd "$classes" && jar xf "$dir/classes.jar")
  [[ $classes == "$target/classes" ]] || continue
  [[ -n $(ls -A "$dir/res" 2>/dev/null) ]] && res+=(-S "$dir/res")
  packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$1" \
  -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/app.ap_"
