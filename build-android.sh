#!/usr/bin/env bash
# Unpacks the support library AARs onto the class paths, makes R and the resource APK with
# Debian's aapt, writes Robolectric's test_config.properties and the server stand-in's TLS key.
set -euo pipefail
T="$PWD/target"
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=() pkgs=()
unpack() { # $1 = folder of AARs, $2 = class output
    for aar in "$1"/*.aar; do
        d="$T/aar/$(basename "$aar" .aar)"
        rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
        [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2"
        for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
        [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    done
}
unpack "$T/aars" "$T/classes"
unpack "$T/test-aars" "$T/test-classes"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.misarel.fqb
PROPS
if [ ! -f "$T/standin-trust.jks" ]; then
    rm -f "$T/standin.jks" "$T/standin.crt"
    keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=uland.taobao.com \
        -ext san=dns:uland.taobao.com -keystore "$T/standin.jks" -storepass changeit -keypass changeit
    keytool -exportcert -alias standin -keystore "$T/standin.jks" -storepass changeit -file "$T/standin.crt"
    keytool -importcert -noprompt -alias standin -file "$T/standin.crt" -keystore "$T/standin-trust.jks" -storepass changeit
fi
