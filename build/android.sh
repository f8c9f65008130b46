#!/usr/bin/env bash
# Runs in generate-sources (see pom.xml): unpacks the AARs that maven-dependency-plugin copied to
# target/aar, puts their classes on the class path (main AARs in target/classes, test AARs in
# target/test-classes) and links the resources with Debian's aapt into target/app.ap_, which
# Robolectric loads. src/main/java/com/example/R.java stays the app's R: res/values/public.xml
# gives its resources the same ids, and aapt's own R for com.example is dropped.
set -euo pipefail
cd "$(dirname "$0")/../target"
rm -rf aar/x gen && mkdir -p aar/x classes test-classes gen
res=() packages=()
for aar in aar/main/*.aar aar/test/*.aar; do
  dir=aar/x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  out=classes; [[ $aar == aar/test/* ]] && out=test-classes
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
  if [ -d "$dir/res" ]; then
    # aapt 1 knows neither the <id> tag nor android:lStar (newer than its framework).
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' -e '/android:lStar/d' {} +
    res+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -F app.ap_ -J gen -S ../src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
rm gen/com/example/R.java
javac -nowarn -d classes $(find gen -name R.java)
