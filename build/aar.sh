#!/bin/bash
# Unpacks the AARs that Maven lists (classes into target/classes, test ones into target/test-classes),
# then makes R and the resource apk with aapt, and tells Robolectric where they are.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar
res=() pkgs=()
unpack() { # $1 list file, $2 classes folder
    { tr ':' '\n' < "$1"; echo; } | while read -r aar; do
        [ -n "$aar" ] || continue
        d=$T/aar/$(dirname "$aar" | tr / _)
        [ -d "$d" ] || unzip -qo "$aar" -d "$d"
        [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2"
        for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
        echo "$d"
    done
}
for d in $(unpack $T/aar-main.txt $T/classes); do
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
    [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
comm -13 <({ tr ':' '\n' < $T/aar-main.txt; echo; } | sort) <({ tr ':' '\n' < $T/aar-test.txt; echo; } | sort) > $T/aar-test-only.txt
unpack $T/aar-test-only.txt $T/test-classes > /dev/null
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" --extra-packages "$extra" \
    -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.taldavex.smarttrend
PROPS
