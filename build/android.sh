#!/bin/sh
# Puts the classes of the AARs that Maven copied to target/aar on the class path, makes R and the
# resource package with Debian's aapt, tells Robolectric where they lie, and makes the certificate
# of the server stand-ins (stubs/servers), which the tests' JVM trusts.
# Usage, from the project's root: sh build/android.sh <framework-res.apk>
set -e
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
RES=""
PKGS=""
for aar in $T/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    case $(basename "$dir") in
        androidx.test.*) out=$T/test-classes ;;
        *) out=$T/classes ;;
    esac
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$out"; fi
    if [ -d "$dir/res" ]; then RES="$RES -S $dir/res"; fi
    PKGS="$PKGS${PKGS:+:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
    -A src/main/assets -I "$1" -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$PKGS"
cat > $T/test-classes/com/android/tools/test_config.properties <<END
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.zenvaren.learnsanskrit
END
if [ ! -f $T/store.p12 ]; then
    keytool -genkeypair -keystore $T/store.p12 -storetype PKCS12 -storepass changeit -alias store \
        -keyalg RSA -validity 3650 -dname CN=play.google.com -ext SAN=dns:play.google.com,dns:app-server.example >/dev/null 2>&1
fi
