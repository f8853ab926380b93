#!/bin/sh
# Run by exec-maven-plugin in phase generate-sources.
#  1. unzips each AAR that maven-dependency-plugin:copy put in target/aar/<name>.aar,
#     and its classes.jar into target/classes (target/test-classes for test-only AARs),
#     because Maven never puts an AAR on a class path;
#  2. runs aapt: the resource APK that Robolectric loads (with the game's merged manifest
#     and the SDK's assets), and R.java for the packages that have no committed R.
# usage: android.sh <basedir> <build dir>
set -eu
base=$1
out=$2
aar=$out/aar

for f in "$aar"/*.aar; do
  name=$(basename "$f" .aar)
  rm -rf "$aar/$name"
  mkdir -p "$aar/$name"
  unzip -q -o "$f" -d "$aar/$name"
  case $name in
    monitor) dest=$out/test-classes ;;
    *) dest=$out/classes ;;
  esac
  mkdir -p "$dest"
  # 2>/dev/null: unzip warns on stderr when a jar has no META-INF/; real errors still exit non-zero
  unzip -qq -o "$aar/$name/classes.jar" -d "$dest" -x 'META-INF/*' 2>/dev/null
done

# utilcodex's text toasts need com.blankj.utilcode.R (layout utils_toast_view, id utv*),
# which its classes.jar lacks: compile its res too and let aapt write that R.
# Its values*/ only hold a theme whose parent is in appcompat's res: leave them out.
rm -rf "$aar"/utilcodex/res/values*

gen=$out/generated-sources/aapt
mkdir -p "$gen" "$out/aapt"
aapt package -f -m --auto-add-overlay \
  -M "$base/example/AndroidManifest.xml" \
  -S "$base/src/main/res" \
  -S "$aar/utilcodex/res" \
  -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --custom-package com.dalvatra.lib.net \
  --extra-packages com.blankj.utilcode \
  -J "$gen" \
  -F "$out/aapt/resources.ap_"
