#!/usr/bin/env bash
# Build step, run by Maven in generate-sources after the dependency plugin has copied the AARs:
# unpacks the AARs' classes, makes R with Debian's aapt, prepares the Kotlin Android Extensions
# compiler plugin and writes the test config through which Robolectric finds the app.
set -euo pipefail
pkg=$1
cd "$(dirname "$0")/.."
t=$PWD/target
rm -rf "$t/aar/unpacked"
mkdir -p "$t/aar/unpacked" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=()
extra=()
for aar in "$t"/aar/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/unpacked/$name
    unzip -qo "$aar" -d "$dir"
    # AARs of the main class path go to target/classes, test-only ones to target/test-classes
    out=$t/test-classes
    [ -f "$t/aar/main/$name.aar" ] && out=$t/classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    rm -f "$out/META-INF/MANIFEST.MF"
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
    # an R class is made for each library whose classes use their own R
    lib=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ -n "$lib" ] && [ -f "$dir/classes.jar" ] && unzip -p "$dir/classes.jar" | grep -a "${lib//.//}/R\\$" >/dev/null; then
        extra+=("$lib")
    fi
done
echo "R classes for: ${extra[*]}"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${extra[*]}")" -J "$t/generated-sources/r" -F "$t/app.apk"

if [ ! -f "$t/tools/kotlin-android-extensions-remapped.jar" ]; then
    java -cp "$t/tools/asm.jar:$t/tools/asm-commons.jar" scripts/RemapIntellij.java \
        "$t/tools/kotlin-android-extensions.jar" "$t/tools/kotlin-android-extensions-remapped.jar"
fi

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/app.apk
android_custom_package=$pkg
PROPS
