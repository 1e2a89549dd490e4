#!/usr/bin/env bash
# Maven generate-sources step: unzips the AARs that maven-dependency-plugin copied, merges their
# classes into target/classes (main) and target/test-classes (test), links all resources with
# Debian's aapt into target/android/resources.ap_ with the library R sources, and writes the
# config Robolectric reads. The app's R is src/main/java/ru/valronor/clusterban/R.java.
# Needs: apt-get install -y aapt android-framework-res unzip
set -euo pipefail
BASEDIR="$(cd "$1" && pwd)"
APP_PACKAGE="$2"
T="$BASEDIR/target"; AAR="$T/aar"; GEN="$T/generated-sources/aapt"; OUT="$T/android"
rm -rf "$AAR" "$GEN" "$OUT"
mkdir -p "$AAR" "$GEN" "$OUT"
res_args=(); extra_pkgs=()
for set in main test; do
  if [ "$set" = main ]; then merged="$T/classes"; else merged="$T/test-classes"; fi
  mkdir -p "$merged"
  for f in "$T"/aar-files/$set/*.aar; do
    d="$AAR/$set/$(basename "$f" .aar)"
    mkdir -p "$d"
    unzip -qo "$f" 'classes.jar' 'libs/*.jar' 'res/*' 'R.txt' 'AndroidManifest.xml' -d "$d" 2>/dev/null || true
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$merged"
    done
    rm -f "$merged/META-INF/MANIFEST.MF"
    [ -d "$d/res" ] && res_args+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
      extra_pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
# aapt v1 rejects <id name="x"/> and knows no android:lStar (API 31).
grep -rl '<id name=' "$AAR" --include='*.xml' | xargs -r sed -i 's|<id name="\([^"]*\)"[[:space:]]*/>|<item name="\1" type="id"/>|g'
grep -rl 'android:lStar' "$AAR" --include='*.xml' | xargs -r sed -i '/<attr name="android:lStar"[^>]*\/>/d'
# Debian's aapt (API 29) knows no foregroundServiceType="systemExempted" (API 34): its copy drops it.
M="$OUT/AndroidManifest.xml"
sed '/android:foregroundServiceType=/d' "$BASEDIR/src/main/AndroidManifest.xml" > "$M"
IFS=: ; extra="${extra_pkgs[*]}" ; unset IFS
aapt package -f -m --auto-add-overlay --non-constant-id -M "$M" \
  -S "$BASEDIR/src/main/res" "${res_args[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -F "$OUT/resources.ap_" -J "$GEN" --output-text-symbols "$OUT" --extra-packages "$extra"
rm -rf "$GEN/${APP_PACKAGE//.//}"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOT
android_merged_manifest=$M
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PACKAGE
EOT
