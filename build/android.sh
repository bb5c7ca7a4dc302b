#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars (classes into target/classes or
# target/test-classes) and makes R for the app and each AAR package with Debian's aapt.
set -eu
t=target
mkdir -p $t/classes $t/test-classes $t/aar $t/generated-sources/r
res=(); pkgs=(com.evrinex.helpers com.evrinex.lmv)
for scope in main test; do
  out=$t/classes; [ $scope = test ] && out=$t/test-classes
  for a in $t/aars/$scope/*.aar; do
    [ -e "$a" ] || continue
    d=$t/aar/$(basename "$a" .aar)
    if [ ! -d "$d" ]; then
      mkdir -p "$d" && unzip -qo "$a" -d "$d"
      [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out
      for j in "$d"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -d $out; done
    fi
    [ $scope = main ] || continue
    [ -d "$d/res" ] && res+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
[ -d stubs/assets ] && assets+=(-A stubs/assets)  # stand-in web viewer page (stubs/assets/viewer)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$(printf "%s\n" "${pkgs[@]}" | sort -u | paste -sd:)"
