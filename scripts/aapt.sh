#!/usr/bin/env bash
# Packages src/main/res with the AARs' resources through Debian's aapt (run by Maven in generate-sources).
# Unpacks each AAR's classes into target/classes (test-only ones into target/test-classes), writes
# target/resources.ap_ and the library R classes, and keeps the app's own R.java, failing when an id differs.
set -euo pipefail
T=target; mkdir -p $T/classes $T/test-classes $T/generated-sources/aapt $T/aar
res=(); pkgs=()
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for aar in $T/aars/$scope/*.aar; do
    [ -e "$aar" ] || continue
    d=$T/aar/$(basename "$aar" .aar); rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $out -x 'META-INF/*' 2>/dev/null || true; done
    if [ $scope = main ] && [ -f "$d/R.txt" ] && [ -d "$d/res" ]; then
      res+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
gen=$T/generated-sources/aapt
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_ -J $gen \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
ours=src/main/java/com/ixveria/android/R.java; made=$gen/com/ixveria/android/R.java
# "class.name id" lines of an R.java, ids in decimal
ids() { awk '/ class [a-z]+ /{c=$5} / int [A-Za-z0-9_]+ ?=/{sub(/.* int /,""); gsub(/[=;]/," "); print c"."$1, $2}' "$1" |
  while read -r name id; do echo "$name $((id))"; done | sort; }
bad=$(join <(ids "$ours") <(ids "$made") | awk '$2 != $3 {print $1}')
[ -z "$bad" ] || { echo "R ids differ from R.java (pin them in res/values/public.xml):" $bad >&2; exit 1; }
rm "$made"
