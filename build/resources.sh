#!/usr/bin/env bash
# Unpacks the library AARs (classes onto the class path, res/ into aapt) and runs Debian's aapt to make R.java
# and the resource APK that Robolectric loads. Skipped when nothing it reads has changed.
set -euo pipefail
T=target
AARS=$T/aars
OUT=$T/aar
APK=$T/resources.ap_
GEN=$T/generated-sources/r
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

if [ -f "$APK" ] && [ -d "$T/classes/androidx" ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml build/resources.sh "$AARS" -newer "$APK" -print -quit)" ]; then
    exit 0
fi
rm -rf "$OUT" "$GEN"
mkdir -p "$OUT" "$GEN" "$T/classes"
for aar in "$AARS"/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$OUT/$name"
    [ -f "$OUT/$name/classes.jar" ] && unzip -q -o "$OUT/$name/classes.jar" -d "$T/classes"
    for jar in "$OUT/$name"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"; done
    if [ -d "$OUT/$name/res" ]; then
        # aapt v1 refuses three forms that newer library XML uses
        find "$OUT/$name/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#"@id/#"@+id/#g'
        find "$OUT/$name/res" -path '*values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
            -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
            -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
    fi
done
rm -rf "$T/classes/META-INF"
LIBRES=()
for d in $(ls -d "$OUT"/*/res 2>/dev/null | sort); do LIBRES+=(-S "$d"); done
PKGS=androidx.appcompat:androidx.appcompat.resources:androidx.constraintlayout.widget:androidx.coordinatorlayout:androidx.core:androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.recyclerview:androidx.savedstate:androidx.swiperefreshlayout:androidx.transition:androidx.viewpager2:com.github.lzyzsd.circleprogress:com.google.android.gms.base:com.google.android.gms.common:com.google.android.material
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -S src/main/res "${LIBRES[@]}" --extra-packages "$PKGS" -J "$GEN" -F "$APK"
