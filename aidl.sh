#!/usr/bin/env bash
# Generates Java from every .aidl file under NNN_*/src/main/aidl into $1 (run by Maven in generate-sources).
set -eu
out=$1
cd "$(dirname "$0")"
rm -rf "$out" && mkdir -p "$out"
includes=() files=()
for root in */src/main/aidl; do
    [ -d "$root" ] || continue
    includes+=("-I$root")
    while IFS= read -r f; do
        grep -q '^ *parcelable ' "$f" || files+=("$f")
    done < <(find "$root" -name '*.aidl' | sort)
done
[ ${#files[@]} -eq 0 ] || aidl --lang=java "${includes[@]}" -p framework.aidl -o "$out" "${files[@]}"
