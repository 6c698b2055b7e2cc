#!/usr/bin/env bash
# Run by Maven from target/ at generate-sources: unpacks the AARs that Maven copied, puts their
# classes on the class path, and has Debian's aapt make R and the resource APK that Robolectric loads.
set -euo pipefail
mkdir -p classes test-classes generated-sources/r
res_dirs=() packages=()
unpack() { # $1 the AAR, $2 where its classes go
    local dir=aar-unpacked/$(basename "$1" .aar)
    mkdir -p "$dir"
    (cd "$dir" && jar xf "../../$1")
    if [ -f "$dir/classes.jar" ]; then (cd "$2" && jar xf "../$dir/classes.jar"); fi
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res_dirs+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
}
for aar in aars/*.aar; do unpack "$aar" classes; done
for aar in test-aars/*.aar; do [ -e "$aar" ] && unpack "$aar" test-classes; done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res_dirs[@]}" \
    -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J generated-sources/r -F resources.ap_ --extra-packages "$extra"
