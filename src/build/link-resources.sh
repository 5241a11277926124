#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (and target/test-aars): their classes go where
# Kotlin, javac and surefire find them, and their resources are linked with the app's by Debian's
# aapt into R (target/generated-sources/r) and the resource package that Robolectric loads.
set -euo pipefail
t=target
rm -rf $t/aar $t/aar-classes $t/test-aar-classes
mkdir -p $t/aar $t/aar-classes $t/test-aar-classes $t/classes $t/generated-sources/r
res=() packages=()
for aar in $t/aars/*.aar $t/test-aars/*.aar; do
    dir=$t/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    if [[ $aar == $t/test-aars/* ]]; then
        unzip -qo "$dir/classes.jar" -d $t/test-aar-classes
        continue
    fi
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $t/aar-classes
    if [ -d "$dir/res" ]; then
        # aapt 1 takes no <id name="x"/> in a library's values.
        find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
        res+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
rm -rf $t/aar-classes/META-INF $t/test-aar-classes/META-INF
cp -r $t/aar-classes/. $t/classes/
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
