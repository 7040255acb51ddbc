#!/usr/bin/env bash
# Compiles src/main/res with the AARs' resources into target/resources.ap_ (which Robolectric reads)
# and writes the AARs' R classes into target/generated-sources/aapt. Run by the pom at generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
REPO="${M2_REPO:-$HOME/.m2/repository}"
OUT=target/aar
GEN=target/generated-sources/aapt
rm -rf "$OUT" "$GEN"; mkdir -p "$OUT" "$GEN"
res=() packages=()
while read -r g a v t; do
  [ "$t" = aar ] || continue
  d="$OUT/$g.$a"
  unzip -q -o "$REPO/${g//.//}/$a/$v/$a-$v.aar" 'res/*' R.txt AndroidManifest.xml -d "$d" 2>/dev/null || true
  if [ -d "$d/res" ]; then
    # aapt predates <id name=".."/> and android:lStar (API 31).
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar"\s*/>##g' -e 's# android:lStar="[^"]*"##g' {} +
    res+=(-S "$d/res")
  fi
  [ -s "$d/R.txt" ] && packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done < android-deps.lock
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -J "$GEN" --extra-packages "$extra" -F target/resources.ap_
# The app's own R classes are checked in.
rm -f "$GEN/com/torrorio/vyre/R.java"
