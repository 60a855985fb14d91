#!/usr/bin/env bash
# The Android steps that Maven has no plugin for here, called by pom.xml:
#   resources: unpack the AARs, link all resources with Debian's aapt into R and target/resources.ap_, run aidl;
#   kotlin COMPILE_CP KOTLINC_CP: compile the Kotlin sources (with Kotlin Android Extensions) into target/classes.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

case "$1" in
resources)
  rm -rf $T/generated-sources/r $T/generated-sources/aidl
  mkdir -p $T/aar $T/classes $T/test-aar-classes $T/generated-sources/r $T/generated-sources/aidl
  pkgs=com.aiguo.acgdareturnliapp:com.chad.library
  res=()
  for a in $T/aars/*.aar $T/test-aars/*.aar; do
    d=$T/aar/$(basename "$a" .aar)
    out=$T/classes; case "$a" in $T/test-aars/*) out=$T/test-aar-classes;; esac
    if [ ! -d "$d" ]; then
      unzip -qo "$a" -d "$d"
      for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out -x 'META-INF/MANIFEST.MF' 2>/dev/null; done
      # Three things aapt1 can't read in these libraries' resources.
      [ -d "$d/res" ] && find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name=#<item type="id" name=#g' -e 's#</id>#</item>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
      [ -d "$d/res" ] && find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
    if [ -d "$d/res" ] && [ "$out" = $T/classes ]; then
      res+=(-S "$d/res")
      pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    fi
  done
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
    -S src/main/res "${res[@]}" -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$pkgs"
  if [ -d src/main/aidl ]; then
    find src/main/aidl -name '*.aidl' | while read -r f; do aidl -Isrc/main/aidl -o$T/generated-sources/aidl "$f"; done
  fi
  ;;
kotlin)
  # android-all carries Kotlin 1.9 module files that the 1.7 compiler (the last with Android Extensions) rejects.
  allj=$(tr ':' '\n' <<<"$2" | grep '/android-all-')
  if [ ! -f $T/android-all.jar ]; then cp "$allj" $T/android-all.jar; zip -qd $T/android-all.jar 'META-INF/*.kotlin_module' || true; fi
  cp=$(tr ':' '\n' <<<"$2" | grep -v -e '/android-all-' -e '\.aar$' | paste -sd:)
  ext=$(tr ':' '\n' <<<"$3" | grep '/kotlin-android-extensions-')
  find src/main/java stubs $T/generated-sources -name '*.kt' -o -name '*.java' > $T/kotlin-sources.txt
  rm -rf $T/kotlin-classes
  java -cp "$3" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect -jvm-target 11 \
    -cp "$T/android-all.jar:$cp" -d $T/kotlin-classes \
    -Xplugin="$ext" -P plugin:org.jetbrains.kotlin.android:package=com.weldeno.flygonetwork \
    -P "plugin:org.jetbrains.kotlin.android:variant=main;$PWD/src/main/res" \
    -Xnullability-annotations=@android.annotation:warn -nowarn @$T/kotlin-sources.txt
  cp -r $T/kotlin-classes/. $T/classes/
  ;;
esac
