#!/usr/bin/env bash
# Unpacks the AARs onto the class path and links the resources with Debian's aapt into R and
# target/resources.ap_. Arguments: the target folder, the app's extra R packages, then the AARs.
set -euo pipefail
target=$1 packages=$2
shift 2
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/aars" "$target/classes" "$target/generated-sources/r"
libraries=()
for aar in "$@"; do
    dir=$target/aars/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes"; fi
        done
        # aapt v1 rejects aapt2's <id name="x"/> in values.
        if [ -d "$dir/res" ]; then
            find "$dir/res" -path '*/values*' -name '*.xml' \
                -exec sed -i 's/<id name="\([^"]*\)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' {} +
        fi
    fi
    if [ -d "$dir/res" ]; then libraries+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
        packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    fi
done
aapt package -f -x -M build/android-ext/AndroidManifest.xml -S build/android-ext/res -F "$target/android-ext.apk"
assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
if ! aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${libraries[@]}" \
        "${assets[@]}" -I "$target/android-ext.apk" -I "$framework" -F "$target/resources.ap_" \
        -J "$target/generated-sources/r" --extra-packages "$packages" > "$target/aapt.log" 2>&1; then
    cat "$target/aapt.log"
    exit 1
fi
