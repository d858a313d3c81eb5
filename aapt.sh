#!/bin/bash
# Build step run by Maven before compiling: unpacks the AARs that Maven copied to target/aar, puts
# their classes in target/classes, and links the app's and the AARs' resources with Debian's aapt
# into target/app.ap_ (read by Robolectric) and the R classes.
set -e
cd target
res=(-S ../src/main/res)
packages=()
mkdir -p aars
for aar in aar/*.aar; do
  dir=aars/$(basename "$aar" .aar)
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d classes
  packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
  if [ -d "$dir/res" ]; then
    # Debian's aapt rejects <id name=…/>; <item type="id" …/> says the same.
    find "$dir/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$dir/res")
  fi
done
rm -rf gen && mkdir gen
aapt package -f --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -m -J gen -F app.ap_
javac -nowarn -d classes $(find gen -name R.java)
