#!/usr/bin/env bash
# Run by Maven (antrun, generate-sources) in target/: unpacks each AAR that copy-dependencies put
# in target/aar into its own folder and its classes into target/classes, links the app's and the
# libraries' resources with Debian's aapt into target/resources.ap_ (which Robolectric reads), and
# compiles the R classes into target/classes. $1 is the framework to link against.
set -e
cd aar
res=""; packages=""
for aar in *.aar; do
  dir=$(basename "$aar" .aar)
  rm -rf "$dir"; unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d ../classes; fi
  done
  if [ -d "$dir/res" ]; then
    # aapt v1 rejects <id name="x"/> in some libraries' values; <item type="id"/> passes.
    find "$dir/res" -path '*values*' -name '*.xml' \
      -exec sed -i -E 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' {} +
    res="$res -S aar/$dir/res"
    packages="$packages:$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
  fi
done
cd ..
rm -rf generated-sources/r; mkdir -p generated-sources/r
# The first -S wins on a clash: the app's own resources come first.
aapt package -f -m --auto-add-overlay -J generated-sources/r -M ../src/main/AndroidManifest.xml \
  -S ../src/main/res $res --extra-packages "${packages#:}" -I "$1" -F resources.ap_
javac -nowarn -d classes $(find generated-sources/r -name R.java)
