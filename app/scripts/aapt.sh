#!/usr/bin/env bash
# aapt v1: compile the app's res/ together with the res/ of every AAR (unpacked by aar-deps into
# target/aar-res/<artifact>-aar/) into
#   - R.java for the app package, the market and core packages + every AAR package whose classes reference their own R
#     (found by scanning aar-deps/target/classes for "<pkg>/R$"), except androidx.cardview,
#     whose R.java is hand-written in the sources with fixed ids (see res/values/public.xml)
#   - a resource APK (resources.arsc + compiled XML + manifest) that Robolectric loads in binary mode.
# Usage: aapt.sh <project root> <aar-deps basedir> <app build dir>
set -euo pipefail
APP=$1; AARDEPS=$2; OUT=$3
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$APP/src/main/AndroidManifest.xml
GEN=$OUT/generated-sources/r
mkdir -p "$GEN" "$OUT/aapt"

# -S: app res first (wins), then each AAR's res (overlays, --auto-add-overlay)
S_ARGS=(-S "$APP/src/main/res")
declare -A AARPKG
for d in "$AARDEPS"/target/aar-res/*/; do
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  AARPKG[$pkg]=1
  [ -d "$d/res" ] && S_ARGS+=(-S "${d%/}/res")
done

# AAR packages whose R the AAR classes use
EXTRA=(com.zalvania.mymarket com.selretia.hormuudapp.core)   # the market module and the core classes share the app's res/
while read -r p; do
  p=${p//\//.}
  [ "$p" = androidx.cardview ] && continue          # hand-written R in the sources
  [ -n "${AARPKG[$p]:-}" ] && EXTRA+=("$p")
done < <(grep -rahoE '([A-Za-z0-9_]+/)+R\$[a-z]+' "$AARDEPS/target/classes" | sed -E 's|/R\$[a-z]+$||' | sort -u)
EXTRA_JOINED=$(IFS=:; echo "${EXTRA[*]}")
echo "aapt: ${#S_ARGS[@]} -S args, --extra-packages $EXTRA_JOINED"

rm -rf "$GEN"/* "$OUT/aapt/resources.ap_"
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${S_ARGS[@]}" -I "$FRAMEWORK_RES" \
  -J "$GEN" --extra-packages "$EXTRA_JOINED" \
  -F "$OUT/aapt/resources.ap_"
echo "aapt: wrote $(find "$GEN" -name R.java | wc -l) R.java and $OUT/aapt/resources.ap_"

# aapt v1 knows no res/navigation: the graphs live in res/xml (NavInflater reads them the same way) and
# each own package's R gets R.navigation.<graph> with the id of xml/<graph>, as aapt2 would name it.
NAV=""
for f in "$APP"/src/main/res/xml/*.xml; do
  grep -q '<navigation' "$f" || continue
  n=$(basename "$f" .xml)
  id=$(awk -v n="$n" '/public static final class /{c=$5} c=="xml" && $0 ~ "int "n"=0x" {sub(/.*=/,""); sub(/;.*/,""); print; exit}' "$GEN/com/zendara/selfcares/R.java")
  NAV+="        public static final int $n=$id;"$'\n'
done
for pkg in com/zendara/selfcares com/zalvania/mymarket com/selretia/hormuudapp/core; do
  r="$GEN/$pkg/R.java"
  sed -i '$d' "$r"   # the closing brace of class R
  printf '    public static final class navigation {\n%s    }\n}\n' "$NAV" >> "$r"
done
