#!/usr/bin/env bash
# Unpacks the AAR dependencies that Maven copied to <target>/aars, then builds every R class and
# the resource apk with Debian's aapt, and tells Robolectric where the app's files are.
set -euo pipefail
target=$1 rdir=$2
base=$(cd "$(dirname "$0")/.." && pwd)
work=$target/aars/unpacked
rm -rf "$work" "$rdir" && mkdir -p "$work" "$target/assets" "$rdir" "$target/classes" "$target/test-libs"
res=() packages=()
for aar in "$target"/aars/all/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$work/$name"
    if [ -e "$target/aars/main/$name.aar" ]; then
        dest=$target/classes
        [ -d "$work/$name/res" ] && res+=(-S "$work/$name/res")
        [ -d "$work/$name/assets" ] && cp -r "$work/$name/assets/." "$target/assets/"
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/$name/AndroidManifest.xml" | head -1)")
    else
        dest=$target/test-libs
    fi
    for jar in "$work/$name"/classes.jar "$work/$name"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
    done
done
rm -rf "$target/classes/META-INF" "$target/test-libs/META-INF"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$base/src/main/res" "${res[@]}" -A "$target/assets" --extra-packages "$extra" \
    -J "$rdir" -F "$target/resources.ap_"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.beldenix.flash.on.call.sms
PROPS
