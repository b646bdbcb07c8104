#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs Maven resolved (it puts none on a class path),
# puts their classes into target/classes (test AARs into target/test-classes) and runs Debian's aapt
# to make R for the app and for every library package that has resources.
set -euo pipefail
target=$1
base=$2
work=$target/aar
mkdir -p "$work" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res=(-S "$base/src/main/res")
[ -d "$base/stubs/res" ] && res+=(-S "$base/stubs/res")
pkgs=(studio.carbonylgroup.textfieldboxes)

unpack() { # $1: list file from dependency:build-classpath, $2: classes folder, $3: main|test
    [ -s "$1" ] || return 0
    local aar dir
    for aar in $(tr ':' ' ' < "$1"); do
        dir=$work/$(basename "$aar" .aar)-$(echo "$aar" | md5sum | cut -c1-8)
        if [ ! -f "$dir/.unpacked" ]; then
            rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
            for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
                [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
            done
            touch "$dir/.unpacked"
        fi
        # androidx.core is there for its classes only: its resources clash with support-compat's
        if [ "$3" = main ] && [ -d "$dir/res" ] && [[ "$aar" != */androidx/* ]]; then
            res+=(-S "$dir/res")
            if [ -s "$dir/R.txt" ]; then
                pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
            fi
        fi
    done
}
unpack "$target/aars-main.txt" "$target/classes" main
unpack "$target/aars-test.txt" "$target/test-classes" test

extra=$(printf '%s\n' "${pkgs[@]}" | grep -v '^com.brisato.t_bayarcell$' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
    "${res[@]}" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$extra"
