#!/bin/bash
# Build step run by Maven (antrun): unpacks the AARs that Maven copied, merges their classes into
# one jar for javac's -extdirs and surefire, links the resources with Debian's aapt into the
# package Robolectric loads, and makes the vendor server stand-in's certificates and hosts file.
set -e
aar=$1; stub=$2; root=$(cd "$(dirname "$0")/.." && pwd)
rm -rf "$aar/x" "$aar/r" && mkdir -p "$aar/x" "$aar/jars" "$aar/r" "$aar/merged"
res=(); pkgs=()
for f in $(find "$aar/files" -name '*.aar' | sort); do
  d="$aar/x/$(dirname "${f#$aar/files/}" | tr / _)"
  unzip -qo "$f" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml R.txt -d "$d" 2>/dev/null || true
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && { unzip -qo "$j" -d "$aar/merged" -x 'META-INF/*' 2>/dev/null || true; }; done
  case "$f" in */androidx/core/core/*|*/androidx/coordinatorlayout/*) continue ;; esac
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
(cd "$aar/merged" && jar cf "$aar/jars/aar-classes.jar" .)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$root/src/main/res" "${res[@]}" \
  -A "$root/src/main/assets" -J "$aar/r" --extra-packages "$extra" -F "$root/target/resources.ap_"
mkdir -p "$stub"
printf '127.0.0.1 safeapi.vendor.example\n127.0.0.1 localhost\n' > "$stub/hosts"
if [ ! -f "$stub/trust.p12" ]; then
  keytool -genkeypair -keyalg RSA -keysize 2048 -alias server -dname CN=safeapi.vendor.example \
    -ext SAN=dns:safeapi.vendor.example -validity 3650 -storetype PKCS12 \
    -keystore "$stub/server.p12" -storepass changeit -keypass changeit
  keytool -exportcert -alias server -keystore "$stub/server.p12" -storepass changeit -file "$stub/server.cer"
  keytool -importcert -noprompt -alias server -file "$stub/server.cer" -storetype PKCS12 \
    -keystore "$stub/trust.p12" -storepass changeit
fi
