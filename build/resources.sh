#!/usr/bin/env bash
# Run by Maven (pom.xml, initialize phase) after it has copied the AARs to target/aars:
# unpacks each AAR, extracts its classes.jar into target/classes (which is on the compile and the
# test class path, as a system dependency on a file made during the build can't be), compiles and links
# the libraries' and the app's resources with aapt2 into target/resources.ap_, writes the
# libraries' R classes, and points Robolectric at the result.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/res $T/classes $T/generated-sources/aapt $T/test-classes/com/android/tools

packages=()
libs=()
for aar in $T/aars/*.aar; do
  dir=${aar%.aar}
  name=$(basename "$dir")
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && jar xf "../$name.aar")
  fi
  # androidx.test:monitor is for the tests only: surefire adds its classes.jar by itself
  case $name in monitor-*) continue;; esac
  [ -f "$dir/classes.jar" ] && [ ! -f "$dir/.extracted" ] && (cd $T/classes && jar xf "../aars/$name/classes.jar") && touch "$dir/.extracted"
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    [ -f "$T/res/$name.zip" ] || aapt2 compile --dir "$dir/res" -o "$T/res/$name.zip"
    libs+=(-R "$T/res/$name.zip")
  fi
done

rm -f $T/res/app.zip
aapt2 compile --dir src/main/res -o $T/res/app.zip
rm -rf $T/generated-sources/aapt/*
aapt2 link -o $T/resources.ap_ -I $FRAMEWORK --manifest src/main/AndroidManifest.xml \
  --auto-add-overlay "${libs[@]}" -R $T/res/app.zip \
  --java $T/generated-sources/aapt --extra-packages "$(IFS=:; echo "${packages[*]}")"
# src/main/java holds the app's own R, whose numbers res/values/public.xml keeps
rm -f $T/generated-sources/aapt/com/team/sportshype/R.java

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.team.sportshype
EOF
