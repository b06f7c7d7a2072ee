#!/usr/bin/env bash
# Builds src/main/res into target/thumb.apk with Debian's aapt. Every resource that res defines keeps
# the id that the given R.java gives it: a public.xml is made from R.java for exactly those resources.
# Usage: bash aapt.sh /usr/share/android-framework-res/framework-res.apk
set -euo pipefail
fw=$1
res=target/res
rm -rf "$res" target/r-scratch && mkdir -p target/r-scratch && cp -r src/main/res "$res"
rm -f "$res/values/public.xml"
aapt package -f -m -J target/r-scratch -M src/main/AndroidManifest.xml -S "$res" -I "$fw"
# type name pairs defined by res, then ids from the given R.java
defined() { awk '/class [a-z]+ \{/ {t=$(NF-1)} / int [A-Za-z0-9_]+ *=/ {sub(/ *=.*/, ""); print t, $NF}' "$1"; }
given() { awk '/class [a-z]+ \{/ {t=$(NF-1)} / int [A-Za-z0-9_]+ = [0-9]+;/ {n=$(NF-2); v=$NF; sub(/;/, "", v); print t, n, v}' "$1"; }
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  awk 'NR == FNR {want[$1 " " $2] = 1; next}
       ($1 " " $2) in want && $1 != "styleable" {
         if ($1 == "id") printf "    <item type=\"id\" name=\"%s\"/>\n", $2
         printf "    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", $1, $2, $3
       }' <(defined target/r-scratch/com/bravanor/thumb/R.java) <(given src/main/java/com/bravanor/thumb/R.java)
  echo '</resources>'
} > "$res/values/public.xml"
aapt package -f -M src/main/AndroidManifest.xml -S "$res" -I "$fw" -F target/thumb.apk
