#!/usr/bin/env bash
# Part of the Maven build (generate-sources): unpacks each AAR that maven-dependency-plugin
# copied to target/aar and puts its classes on the class path (target/classes),
# links the app's resources and the AARs' resources with Debian's aapt against the
# framework-res.apk given as $1, generates R for every package that reads one, and writes
# the resource package and the test_config.properties that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
target=$PWD/target
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

res_dirs=(-S src/main/res)
# Packages of the app's own code that name an R of their own.
packages=(app com.quarolor.list)
for aar in "$target"/aar/*.aar; do
    dir=${aar%.aar}/
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    # aapt2 wrote these values in forms that Debian's aapt (aapt1) does not read.
    if [ -d "${dir}res" ]; then
        find "${dir}res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="(android:[^"]*)"/>#<attr name="\1"/>#g' {} +
    fi
    for jar in "$dir"classes.jar "$dir"libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes"; fi
    done
    if [ -d "${dir}res" ] && [ -n "$(ls -A "${dir}res")" ]; then
        res_dirs+=(-S "${dir}res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${dir}AndroidManifest.xml" | head -n 1)")
    fi
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${res_dirs[@]}" $([ -d src/main/assets ] && echo -A src/main/assets) \
    -I "$framework" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.jj.camera.aesthetics
PROPS
