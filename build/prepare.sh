#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AAR libraries, copies the files of the build
# list (build/sources.txt) to target/build-src, and makes R and the packed resources with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p $T/aars $T/classes
for dir in $T/aars/*/; do [ -f "$T/aar/$(basename "$dir").aar" ] || rm -rf "$dir"; done

# AARs: classes.jar under target/aars/NAME (for tools) and its classes in target/classes; res/ kept for aapt.
packages=()
res_dirs=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aars/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" 'classes.jar' 'res/*' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/classes
    # card.io's Java 7 class files carry no stack maps (Android needs none): marked Java 6, the JVM verifies them by type inference
    [ "$name" = android-sdk-5.5.1 ] && find $T/classes/io/card -name '*.class' -exec perl -0777 -pi -e 's/\A(\xca\xfe\xba\xbe\0\0\0)\x33/${1}\x32/' {} +
    # aapt 10 reads <item type="id"> but not the newer <id> tag
    [ -d "$dir/res/values" ] && sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' "$dir"/res/values/*.xml
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_dirs+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

# The build list: only these sources are compiled (paths under src/main/java, or stubs/android/...).
rm -rf $T/build-src $T/generated-sources/stubs; mkdir -p $T/build-src $T/generated-sources/stubs
listed() { sed -e '/^\s*#/d' -e '/^\s*$/d' build/sources.txt | { grep "$@" || true; }; }
listed -v '^stubs/' | (cd src/main/java && xargs -r cp --parents -t ../../../$T/build-src)
listed '^stubs/android/' | sed 's|^stubs/android/||' | (cd stubs/android && xargs -r cp --parents -t ../../$T/generated-sources/stubs)

# R for the app and for each library that reads its own R; packed resources for Robolectric.
rm -rf $T/r.new.$$; mkdir -p $T/r.new.$$ $T/generated-sources
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
  -I "$FRAMEWORK" -J $T/r.new.$$ -F $T/resources.ap_ \
  ${extra:+--extra-packages "$extra"}
rm -rf $T/generated-sources/r && mv $T/r.new.$$ $T/generated-sources/r

mkdir -p $T/test-config/com/android/tools
cat > $T/test-config/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.dortevik.pioneer
PROPS
