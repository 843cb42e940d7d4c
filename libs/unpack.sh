#!/usr/bin/env bash
# Unzips each copied AAR: its classes.jar and libs/*.jar into target/classes (the class path the
# app compiles and runs against), its res/ and AndroidManifest.xml under target/aar/<name> (aapt).
set -euo pipefail
cd "$1"
mkdir -p classes aar
for f in aars/*.aar; do
    name=$(basename "$f" .aar)
    dir=aar/$name
    [ "$dir/.done" -nt "$f" ] && continue
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -oq "$f" -d "$dir"
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$j" ] && { unzip -qqo "$j" -d classes -x 'META-INF/*' || [ $? = 11 ]; }
    done
    touch "$dir/.done"
done
