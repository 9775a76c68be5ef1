#!/usr/bin/env bash
# Run by Maven at generate-sources: puts the classes of every AAR in target/aar into target/classes,
# and links the app's and the AARs' resources with Debian's aapt2 into R classes for the app and
# each library package, and into the resource APK that Robolectric loads.
set -e
cd target
rm -rf flat generated-sources/r && mkdir -p flat generated-sources/r classes
packages=()
for aar in aar/*/*.aar; do
    dir=${aar%.aar}
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d classes
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d classes; done
    if [ -d "$dir/res" ]; then
        aapt2 compile --dir "$dir/res" -o "flat/$(basename "$dir").flata"
        packages+=(--extra-packages "$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt2 compile --dir ../src/main/res -o app.flata
aapt2 link --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    --manifest ../src/main/AndroidManifest.xml -o resources.apk --java generated-sources/r \
    "${packages[@]}" flat/*.flata -R app.flata
