#!/usr/bin/env bash
# Android step of the Maven build (run by exec-maven-plugin in generate-sources,
# after maven-dependency-plugin copied the AARs to target/aar/{main,test}/*.aar).
#  1. AAR classes.jar (+ libs/*.jar) -> target/classes (main) / target/test-classes (test),
#     so kotlinc and surefire see them (Maven itself puts no AAR on a class path).
#  2. aapt (v1, Debian) links src/main/res + every AAR's res against framework-res.apk:
#     R.java for the app and for every library package, and the resource APK.
#     The app's own R is src/main/java/.../R.java (ids pinned by res/values/public.xml):
#     only the library packages' R classes are compiled from aapt's output.
#     assets/characters.db is made from src/main/assets-src/characters.sql.
#  3. javac the R classes into target/classes.
#  4. target/test-classes/com/android/tools/test_config.properties tells Robolectric
#     where the manifest and the resource APK are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=src/main/AndroidManifest.xml
STAMP=$T/android-build.stamp

# Up to date? (redo all when the pom, the manifest, the app's res or this script changed)
if [ -f "$STAMP" ] && [ -z "$(find pom.xml "$MANIFEST" src/main/res src/main/assets-src "$0" -newer "$STAMP" 2>/dev/null | head -1)" ]; then
  exit 0
fi

# 1. classes (each AAR is unzipped to target/aar/<scope>/<name>/)
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for aar in $T/aar/$scope/*.aar; do
    d=${aar%.aar}; rm -rf "$d"
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d $out; fi
    done
  done
done

# 2. resources, made digestible for aapt v1 and the API-29 framework-res:
#    - android:lStar (API 31, in androidx.core's ColorStateListItem styleable) is unknown:
#      declare a local attr android_lStar instead, so R.styleable.ColorStateListItem_android_lStar
#      still exists for the compiled library code;
#    - <id name="x"/> (aapt2 syntax) -> <item type="id" name="x"/>.
resdirs=() pkgs=()
[ -d src/main/res ] && resdirs+=(-S src/main/res)      # the app's own resources win
for aar in $T/aar/main/*.aar; do
  d=${aar%.aar}
  [ -d "$d/res" ] || continue
  find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|' \
    -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
  resdirs+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
# The manifest linked into the (test-only) resource APK also declares
# androidx.activity.ComponentActivity, which createComposeRule() launches; AGP would merge
# it from androidx.compose.ui:ui-test-manifest into debug builds.
sed 's|</application>|<activity android:name="androidx.activity.ComponentActivity" android:exported="true"/></application>|' \
  "$MANIFEST" > $T/AndroidManifest.xml
rm -rf $T/generated-sources/r $T/assets && mkdir -p $T/generated-sources/r $T/assets
python3 -c 'import sqlite3,sys; c=sqlite3.connect(sys.argv[2]); c.executescript(open(sys.argv[1],encoding="utf-8").read()); c.commit()' \
  src/main/assets-src/characters.sql $T/assets/characters.db
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M $T/AndroidManifest.xml "${resdirs[@]}" -I "$FW" \
  -A $T/assets -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_

# 3. R classes
rm -f $T/generated-sources/r/chat/ailingo/nativeapp/R.java
javac -nowarn -encoding UTF-8 -d $T/classes $(find $T/generated-sources/r -name R.java)

# 4. Robolectric build-system configuration
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/$T/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$(grep -o 'package="[^"]*"' "$MANIFEST" | cut -d'"' -f2)
EOF
touch "$STAMP"
