#!/usr/bin/env bash
# generate-sources step of the app module: runs aapt over the app's resources and the AARs' (R for
# the app and each library package, and the resources apk), builds libdsglib with gcc, and writes
# the test config that points Robolectric at them.
# Arguments: java.home, this module's and the libs module's build directories.
set -euo pipefail
app=$(cd "$(dirname "$0")" && pwd)
main=$app/../src/main
jdk=$1
target=$2
libs=$3/aar
[ -d "$jdk/include" ] || jdk=$(dirname "$jdk")

res=(-S "$main/res")
packages=com.evneza.app.dsglib:androidx.core:androidx.coordinatorlayout
for dir in "$libs"/*/; do
    case $(basename "$dir") in androidx.*) continue ;; esac
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    [ -f "$dir/AndroidManifest.xml" ] || continue
    packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
done
assets=()
[ -d "$main/assets" ] && assets=(-A "$main/assets")
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    --extra-packages "$packages" -F "$target/resources.ap_"

mkdir -p "$target/native"
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$target/native/libdsglib.so" "$main/jni/dsglib.c"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<CONFIG
android_merged_manifest=$main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.evneza.app.agakat2
CONFIG
