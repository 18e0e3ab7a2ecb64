#!/usr/bin/env bash
# Android resource step of the Maven build (generate-sources):
#  - unpacks each AAR that copy-dependencies left in target/aars/{main,test}; the classes.jar of the
#    app's AARs goes into target/classes, that of the test AARs into target/aar-test-classes (on the tests' class path);
#  - links src/main/res with every AAR's res/ against the framework resources with aapt, writing
#    R.java for the app and for each AAR's package, and the resources apk;
#  - writes com/android/tools/test_config.properties, which tells Robolectric where they are.
set -euo pipefail

base=$1
target=$2
framework=$3

unpack() { # <kind> <classes dir>
    local aar out
    for aar in "$target/aars/$1"/*.aar; do
        [ -e "$aar" ] || continue
        out="$target/aars/$1-unpacked/$(basename "$aar" .aar)"
        rm -rf "$out"
        mkdir -p "$out" "$2"
        unzip -q -o "$aar" -d "$out"
        if [ -f "$out/classes.jar" ]; then
            # 11: the jar has no META-INF to leave out
            unzip -q -o "$out/classes.jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]
        fi
    done
}

unpack main "$target/classes"
unpack test "$target/aar-test-classes"

res_args=(-S "$base/src/main/res")
packages=()
for dir in "$target"/aars/main-unpacked/*/; do
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
done

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    "${res_args[@]}" \
    -I "$framework" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.galvora.imainstallation
EOF
