#!/usr/bin/env bash
# Packs src/main/res and the bundled npm assets into target/parent.ap_ under R.java's ids.
set -euo pipefail
cd "$(dirname "$0")"
out=target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$out/npm" "$out/res-gen"
mkdir -p "$out/npm/node_modules" "$out/res-gen/drawable" "$out/res-gen/raw"

awk '/^package/ {p=$2; sub(";", "", p)}
  /static final class/ {t=$5}
  /static int/ {n=$4; v=$6; sub(";", "", v); if (t == "style") gsub("_", ".", n)
    printf "%s:%s/%s = 0x%08x\n", p, t, n, v}' src/main/java/com/obtatro/parent/R.java > "$out/stable-ids.txt"

for spec in expo-router@6.0.23 @react-navigation/elements@2.9.5 @expo/vector-icons@15.0.3; do
  pkg=${spec%@*}
  tgz=$(npm pack "$spec" --pack-destination "$out/npm" --silent)
  mkdir -p "$out/npm/node_modules/$pkg"
  tar xzf "$out/npm/$tgz" -C "$out/npm/node_modules/$pkg" --strip-components=1
done

find "$out/npm/node_modules" -name '*.png' -o -name '*.ttf' | while read -r file; do
  path=${file#"$out/npm/"}
  norm=$(printf %s "${path%.*}" | tr 'A-Z/' 'a-z_' | tr -cd 'a-z0-9_')
  sed -n "s|^.*:\([a-z]*\)/\(_node_modules_pnpm_.*_$norm\) = .*|\1/\2|p" "$out/stable-ids.txt" |
    while read -r res; do cp "$file" "$out/res-gen/$res.${file##*.}"; done
done

aapt2 compile --dir src/main/res -o "$out/res.zip"
aapt2 compile --dir "$out/res-gen" -o "$out/res-gen.zip"
aapt2 link -o "$out/parent.ap_" -I "$framework" --manifest src/main/AndroidManifest.xml \
  --stable-ids "$out/stable-ids.txt" "$out/res.zip" "$out/res-gen.zip"
