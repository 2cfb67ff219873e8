#!/usr/bin/env bash
# Puts the classes of every AAR in target/classes and makes R and the resource apk with Debian's aapt.
set -eu
rm -rf target/r target/aar-res && mkdir -p target/r target/classes target/aar-res
res=() pkgs=()
for aar in target/aar/*.aar; do
  name=$(basename "$aar" .aar) dir=target/aar-res/$name
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes
  pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
  if [ -d "$dir/res" ]; then
    # This aapt takes no <id name=.../> tag.
    find "$dir/res" -name '*.xml' -exec sed -i 's/<id name=\("[^"]*"\)[^>]*\/>/<item type="id" name=\1\/>/g' {} +
    res+=(-S "$dir/res")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J target/r -F target/resources.ap_
