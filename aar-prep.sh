#!/usr/bin/env bash
# Called by Maven (generate-sources). Args: <basedir> <build dir> <framework-res.apk>
# <build dir>/aars.txt: the AARs' paths, ':'-separated (maven-dependency-plugin build-classpath).
set -euo pipefail
base=$1; out=$2; framework=$3
x=$out/aar-x; cls=$out/aar-classes; gen=$out/aapt-gen
rm -rf "$x" "$cls" "$gen"; mkdir -p "$x" "$cls" "$gen" "$out/test-classes/com/android/tools"
command -v unzip >/dev/null || unzip() { jar xf "${@: -1}"; }   # no unzip: the JDK's jar (we always cd first)
pkg_of() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -n1; }
IFS=: read -r -a aars < "$out/aars.txt" || true
res=(); pkgs=(); i=0
for aar in "${aars[@]}"; do
  d=$x/$((i++))-$(basename "$aar" .aar); mkdir -p "$d"; (cd "$d" && unzip -qo "$aar")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$cls" && unzip -qo "$j"); done
  if [ -d "$d/res" ]; then
    # aapt v1 does not understand aapt2's <id name="x"/> shorthand
    find "$d/res" -path '*/values*' -name '*.xml' -exec \
      sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    # androidx.core 1.7+ declares android:lStar, which the API 29 framework-res here lacks
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E '/<attr name="android:lStar"[[:space:]]*\/>/d' {} +
    res+=(-S "$d/res")
  fi
  [ -s "$d/R.txt" ] && pkgs+=("$(pkg_of "$d/AndroidManifest.xml")")
done
manifest=$base/src/main/AndroidManifest.xml
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$manifest" -S "$base/src/main/res" "${res[@]}" \
  -I "$framework" -F "$out/resources.ap_" -J "$gen" ${extra:+--extra-packages "$extra"}
# the project's own R is hand-written in src/main/java: drop aapt's copy
rm -f "$gen/$(pkg_of "$manifest" | tr . /)/R.java"
javac -nowarn --release 8 -d "$cls" $(find "$gen" -name '*.java')
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$out/resources.ap_
android_custom_package=$(pkg_of "$manifest")
PROPS
