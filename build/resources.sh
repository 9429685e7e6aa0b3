#!/usr/bin/env bash
# Build step run by Maven (generate-sources): links the app's resources with Debian's aapt (v1).
# - unpacks each AAR of <build dir>/aar-files: its classes.jar and libs/*.jar into <build dir>/classes, its res/ as an overlay
#   (aapt v1 rejects <id name="x"/> in values: rewritten to <item type="id" name="x"/> in the copy; API 29's
#   framework has no android:lStar: core's styleable gets a local attr of the same field name, never set);
# - writes R for com.example.is, the library packages and each AAR's package into target/generated-sources/r;
# - writes the resource package target/app.ap_ and the file through which Robolectric finds it.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-${BUILD_DIR:-target}}   # the build directory (Maven passes its own)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
packages="com.obvalia.base:com.example.monitorlib:com.obvalia.fileselectorlibrary:com.obvalia.httplibrary"
packages="$packages:com.obvalia.isptchat:com.obvalia.webviewlibrary"
overlays=()
for aar in "${AAR_FILES:-$T/aar-files}"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$T/aar/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -s "$jar" ] || continue
        unzip -qqo "$jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || true  # an empty jar is no error
    done
    if [ -d "$dir/res" ]; then
        find "$dir/res" -path '*/values*' -name '*.xml' -exec \
            sed -i -E -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' {} +
        overlays+=(-S "$dir/res")
    fi
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$package" ] && packages="$packages:$package"
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${overlays[@]}" \
    "${assets[@]}" -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$packages" -F "$T/app.ap_"
root=$(pwd)
{
    echo "android_resource_apk=$(cd "$T" && pwd)/app.ap_"
    echo "android_merged_manifest=$root/src/main/AndroidManifest.xml"
    [ -d src/main/assets ] && echo "android_merged_assets=$root/src/main/assets"
    echo "android_custom_package=com.example.is"
} > "$T/test-classes/com/android/tools/test_config.properties"
