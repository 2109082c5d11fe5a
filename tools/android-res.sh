#!/bin/bash
# Called by Maven (exec-maven-plugin, phase generate-sources): android-res.sh <basedir> <buildDir>
# 1. unzips every AAR that maven-dependency-plugin copied to <buildDir>/aar/{main,test}
# 2. merges their classes.jar (+ libs/*.jar) into target/classes resp. target/test-classes
# 3. compiles app res + AAR res with aapt v1 into <buildDir>/resources.ap_, library R.java into
#    <buildDir>/generated-sources/aapt-r, checks the committed app R against the table
# 4. generates the protobuf classes from src/main/proto with protoc
# 5. writes com/android/tools/test_config.properties for Robolectric's binary resource mode
set -euo pipefail
BASE=$1; OUT=$2
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
RPKG=com.galtator.appmarket          # package of the committed R class (the manifest names the application id)
command -v aapt >/dev/null && command -v protoc >/dev/null && [ -f "$FW" ] || {
  echo "need: apt-get install -y aapt android-framework-res protobuf-compiler" >&2; exit 1; }
W=$OUT/aapt; GEN=$OUT/generated-sources/aapt-r; PGEN=$OUT/generated-sources/proto
rm -rf "$W" "$GEN" "$PGEN"; mkdir -p "$W/lib" "$W/res" "$W/gen" "$GEN" "$PGEN" "$OUT/classes" "$OUT/test-classes/com/android/tools"

protoc --proto_path="$BASE/src/main/proto" --java_out="$PGEN" "$BASE"/src/main/proto/*.proto

unpack() { # <aar> <classes-dir>: unzip AAR, merge its jars into classes-dir
  local n d j; n=$(basename "$1" .aar); d=$W/lib/$n
  mkdir -p "$d"; unzip -q -o "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qq -o "$j" -d "$2" -x 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*' 2>/dev/null || true
  done
  return 0
}
fixres() { # aapt2-only syntax in AAR res -> aapt v1 syntax
  find "$1" -path '*/values*' -name '*.xml' -type f -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g'
  find "$1" -name '*.xml' -type f ! -path '*/values*' -print0 | xargs -0 -r sed -i -E 's#"@id/#"@+id/#g'
}

SARGS=(); PKGS=""
for f in "$OUT"/aar/main/*.aar; do
  [ -f "$f" ] || continue
  n=$(basename "$f" .aar); unpack "$f" "$OUT/classes"
  d=$W/lib/$n
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS="$PKGS:$p"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$W/res/$n"; fixres "$W/res/$n"; SARGS+=(-S "$W/res/$n")
  fi
done
for f in "$OUT"/aar/test/*.aar; do   # test-only AARs (androidx.test:monitor ...): classes only
  [ -f "$f" ] && [ ! -f "$OUT/aar/main/$(basename "$f")" ] && unpack "$f" "$OUT/test-classes"
done

ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay --custom-package "$RPKG" \
  -M "$MANIFEST" -S "$BASE/src/main/res" "${SARGS[@]}" "${ASSETS[@]}" \
  -I "$FW" -F "$OUT/resources.ap_" -J "$W/gen" --output-text-symbols "$W"

RDIR=${RPKG//.//}
# the app's R is committed (src/main/java): check it against the table, then drop the generated one
java "$BASE/tools/CheckR.java" "$BASE/src/main/java/$RDIR/R.java" "$W/gen/$RDIR/R.java"
# library R classes: one copy of the full table (aapt.full.R, inner classes made non-final) and per-package
# R classes whose inner classes extend it - the JVM resolves R$attr.x through the superclass
mkdir -p "$GEN/aapt/full"
sed -e "s/^package $RPKG;/package aapt.full;/" -e 's/public static final class /public static class /' \
  "$W/gen/$RDIR/R.java" > "$GEN/aapt/full/R.java"
TYPES=$(sed -n 's/^    public static final class \([a-z]*\) {.*/\1/p' "$W/gen/$RDIR/R.java")
for p in $(echo "${PKGS#:}" | tr ':' ' ' | sort -u); do
  [ "$p" = "$RPKG" ] && continue
  mkdir -p "$GEN/${p//.//}"
  { echo "package $p;"; echo "public final class R {";
    for t in $TYPES; do echo "  public static final class $t extends aapt.full.R.$t {}"; done; echo "}"; } > "$GEN/${p//.//}/R.java"
done

cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_custom_package=$RPKG
PROPS
