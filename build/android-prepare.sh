#!/bin/bash
# Maven runs this in generate-sources, after dependency:copy-dependencies put the AARs in target/aar-files/{main,test}.
# 1) copies src/main/java to target/java-src, less the files that pom.xml's <left.out> list names: both compilers
#    read that copy (kotlinc takes no excludes)
# 2) unpacks each AAR (Maven has no 'aar' unarchiver) to target/aars/<scope>/<groupId.artifactId-version>/, and its
#    classes.jar + libs/*.jar into target/classes (main) or target/test-classes (test-only AARs)
# 3) aapt: R.java for the app + every AAR package with res, merged compiled resources -> target/resources.ap_
# Usage: android-prepare.sh <basedir> <left-out list> [groupId.artifactId whose res are left out ...]
set -euo pipefail
base=$(cd "${1:-.}" && pwd); left_out="${2:-}"; shift 2 || true; skip_res=" $* "; t="$base/target"
fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$fw" ] || { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }

rm -rf "$t/java-src"; mkdir -p "$t"; cp -r "$base/src/main/java" "$t/java-src"
while read -r f; do
  [ -n "$f" ] || continue
  [ -e "$t/java-src/$f" ] || { echo "left-out list names a missing file: $f" >&2; exit 1; }
  rm -f "$t/java-src/$f"
done <<< "$(tr -s ' \t' '\n\n' <<< "$left_out")"

unpack() { mkdir -p "$2"; if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }
for scope in main test; do
  out="$t/classes"; [ $scope = test ] && out="$t/test-classes"; mkdir -p "$out"
  for aar in "$t/aar-files/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    d="$t/aars/$scope/$(basename "$aar" .aar)"; rm -rf "$d"; unpack "$aar" "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -e "$j" ] && unpack "$j" "$out"; done
  done
  rm -f "$out/META-INF/MANIFEST.MF"
done
res=(-S "$base/src/main/res"); pkgs=(com.bralevo.unified com.bralevo.middle com.bralevo.gameplatform com.bralevo.unified.html com.bralevo.unified.multiple login.facebook.com.facebookloginsdk)   # app res first: the leftmost -S wins
for d in "$t"/aars/main/*/; do
  d=${d%/}; [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  name=$(basename "$d"); name=${name%-*}
  [[ "$skip_res" == *" $name "* ]] || res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
rm -rf "$t/generated-sources/r"; mkdir -p "$t/generated-sources/r"
cmd=(aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$fw" "${res[@]}"
     ${assets[@]+"${assets[@]}"} --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$t/generated-sources/r" -F "$t/resources.ap_")
echo "${cmd[*]}" > "$t/aapt-command.txt"; "${cmd[@]}"
