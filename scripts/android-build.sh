#!/usr/bin/env bash
# Android build step run by Maven (generate-sources): unpacks the AARs that Maven copied to
# target/aars (and target/test-aars), links the app's and the libraries' resources with Debian's
# aapt, writes R for the app and every library package, and tells Robolectric where they are.
set -euo pipefail
PKG="$1"
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
T="$ROOT/target"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK" ]; then
    apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null
fi

unpack() { # $1 aar folder, $2 classes folder
    local aar name dir
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        name="$(basename "$aar" .aar)"
        dir="$T/aar-unpacked/$name"
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$2" 2>/dev/null || true
        for jar in "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -q -o "$jar" -d "$2" 2>/dev/null || true
        done
        echo "$dir"
    done
}

LIBS=$(unpack "$T/aars" "$T/classes")
unpack "$T/test-aars" "$T/test-classes" >/dev/null

RES_ARGS=() EXTRA=()
for dir in $LIBS; do
    [ -d "$dir/res" ] || continue
    # aapt 1 can't read some newer resource syntax: rewrite the unpacked copies only.
    find "$dir/res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?$' -exec rm -rf {} +
    find "$dir/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g'
    find "$dir/res" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
    RES_ARGS+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        EXTRA+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

GEN="$T/generated-sources/r-all"
rm -rf "$GEN" "$T/generated-sources/r-app" "$T/generated-sources/r-libs"
mkdir -p "$GEN" "$T/generated-sources/r-app" "$T/generated-sources/r-libs"
ASSETS=()
[ -d "$ROOT/src/main/assets" ] && ASSETS=(-A "$ROOT/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$ROOT/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
    -S "$ROOT/src/main/res" "${RES_ARGS[@]}" "${ASSETS[@]}" \
    -J "$GEN" --extra-packages "$(IFS=:; echo "${EXTRA[*]}")" -F "$T/resources.ap_"

# The app's R goes to the Kotlin compile; the libraries' R (large) to javac alone.
APP_DIR="${PKG//.//}"
mkdir -p "$T/generated-sources/r-app/$APP_DIR"
mv "$GEN/$APP_DIR/R.java" "$T/generated-sources/r-app/$APP_DIR/R.java"
cp -r "$GEN"/. "$T/generated-sources/r-libs/"

CONFIG="$T/test-classes/com/android/tools"
mkdir -p "$CONFIG"
cat > "$CONFIG/test_config.properties" <<EOF
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
EOF
