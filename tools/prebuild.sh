#!/usr/bin/env bash
# Build step run by Maven before compile (exec-maven-plugin, phase generate-sources):
#  1. unpacks each AAR that maven-dependency-plugin copied to target/aar: its classes.jar into
#     target/classes, its res/ kept for aapt;
#  2. makes com.wh2007.whmeeting.R (and the R of each AAR with resources) and the binary resource
#     table target/resources.ap_ with Debian's aapt;
#  3. builds the libms2 stand-in (stubs/ms2) into target/native/libms2.so.
# Arguments: <basedir> <target dir> <framework-res.apk> <java.home>
set -euo pipefail
base=$1; target=$2; frameworkres=$3; javahome=$4

aars=$target/aar; work=$target/aar-unpacked; classes=$target/classes
rm -rf "$work"; mkdir -p "$work" "$classes"
resargs=(); pkgs=()
for aar in "$aars"/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  mkdir -p "$work/$name"
  (cd "$work/$name" && jar xf "$aar")
  if [ -f "$work/$name/classes.jar" ]; then
    (cd "$classes" && jar xf "$work/$name/classes.jar")
  fi
  for lib in "$work/$name"/libs/*.jar; do
    [ -e "$lib" ] && (cd "$classes" && jar xf "$lib")
  done
  if [ -d "$work/$name/res" ] && [ -n "$(ls -A "$work/$name/res")" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/$name/AndroidManifest.xml" | head -1)
    resargs+=(-S "$work/$name/res"); pkgs+=("$pkg")
  fi
done
rm -rf "$classes/META-INF"

gen=$target/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
extra=()
if [ ${#pkgs[@]} -gt 0 ]; then
  extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
fi
aapt package -f -m --auto-add-overlay -J "$gen" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${resargs[@]}" "${extra[@]}" \
  -I "$frameworkres" -F "$target/resources.ap_"

native=$target/native
mkdir -p "$native"
gcc -shared -fPIC -O2 -Wall -I"$javahome/include" -I"$javahome/include/linux" \
  -o "$native/libms2.so" "$base"/stubs/ms2/*.c -lm
