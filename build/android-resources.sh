#!/usr/bin/env bash
# Unpacks the AAR libraries that Maven copied to target/aars: their classes go into target/classes,
# their resources are compiled with the app's by Debian's aapt into R (package top.normetix.app and
# each library's own package) and into the resource apk that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/aar" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] || continue
            unzip -qq -o "$jar" -d "$target/classes" -x "META-INF/*.SF" "META-INF/*.RSA" "META-INF/*.DSA" "module-info.class" "META-INF/versions/*" 2>/dev/null || true
        done
        # Value files written for aapt2 use forms that Debian's aapt1 refuses.
        if [ -d "$dir/res" ]; then
            find "$dir/res" -name '*.xml' -path '*values*' -print0 | xargs -0 -r sed -i \
                -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
                -e 's#<id name="\([^"]*\)" />#<item type="id" name="\1"/>#g' \
                -e '/android:lStar/d' -e '/name="lStar"/d'
        fi
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$target/generated-sources/r" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
    --extra-packages "$extra" -I "$framework" -F "$target/normetix.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/normetix.ap_
android_custom_package=top.normetix.app
PROPS
