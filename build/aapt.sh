#!/bin/sh
# Unpacks every AAR that Maven copied to target/aars, puts their classes into target/classes,
# and links the app's, the AARs' and the stand-ins' resources with aapt into R and target/res.ap_.
set -e
root=$(pwd)
mkdir -p target/classes target/generated-sources/r
for f in target/aars/*.aar; do
  d=${f%.aar}
  [ -d "$d" ] && continue
  mkdir -p "$d"
  (cd "$d" && jar xf "$root/$f")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd target/classes && jar xf "$root/$j" && rm -rf META-INF)
  done
done
res="-S src/main/res -S stubs/gsyvideoplayer/res"
pkgs="com.shuyu.gsyvideoplayer"
for r in target/aars/*/res; do
  [ -d "$r" ] || continue
  res="$res -S $r"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${r%/res}/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml $res \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  -F target/res.ap_ --extra-packages "$pkgs"
