#!/bin/bash
# Run by Maven (generate-sources): unpacks the Android libraries (AARs) that maven-dependency-plugin
# copied to target/aars, puts their classes in target/classes, makes R for the app and for every
# library package with aapt, and tells Robolectric where the resources and manifest are.
set -e
cd "$(dirname "$0")"
T=$PWD/target
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
RES=()
PKGS=()
for a in "$T"/aars/*.aar; do
    d="$T/aar-x/$(basename "$a" .aar)"
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || true
    done
    [ -d "$d/res" ] && RES+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
# the test libraries' AARs (androidx.test, for Robolectric) go to the test classes only
for a in "$T"/test-aars/*.aar; do
    [ -f "$T/aars/$(basename "$a")" ] && continue
    unzip -p "$a" classes.jar > "$T/test.jar" && unzip -qo "$T/test.jar" -d "$T/test-classes" -x 'META-INF/*' 2>/dev/null || true
done
rm -f "$T/test.jar"
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" "${ASSETS[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" -F "$T/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${PKGS[*]}")"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.telvivia.bizhi1
PROPS
