#!/bin/sh
# Launch the Eclipse IDE workbench with com.elnerix.projectofprojects + the stand-ins under stubs/ + the Eclipse bundles that Tycho
# resolved for the UI test runtime (run `./mvnw verify` first; it writes
# com.elnerix.projectofprojects.tests/target/work/configuration/config.ini). Usage: ./run-ide.sh [workspace-dir]
set -eu
ROOT=$(cd "$(dirname "$0")" && pwd)
SRC="$ROOT/com.elnerix.projectofprojects.tests/target/work/configuration/config.ini"
OUT="$ROOT/target/ide"
WS="${1:-$OUT/workspace}"
[ -f "$SRC" ] || { echo "missing $SRC - run ./mvnw verify first" >&2; exit 1; }
rm -rf "$OUT/configuration"; mkdir -p "$OUT/configuration"
# bundle list minus the test-only bundles (test fragment, Tycho surefire booter, JUnit)
BUNDLES=$(sed -n 's/^osgi\.bundles=//p' "$SRC" | tr ',' '\n' \
  | grep -v -e '/com\.elnerix\.projectofprojects\.tests' -e 'org\.eclipse\.tycho\.surefire' -e '/junit-' -e '/org/junit/' -e 'opentest4j' -e 'apiguardian' \
  | paste -sd, -)
FRAMEWORK=$(sed -n 's/^osgi\.framework=//p' "$SRC")
cat > "$OUT/configuration/config.ini" <<INI
osgi.framework=$FRAMEWORK
osgi.bundles=$BUNDLES
osgi.bundles.defaultStartLevel=4
osgi.configuration.cascaded=false
eclipse.application=org.eclipse.ui.ide.workbench
INI
# the Equinox launcher starts that framework, and the process ends when the workbench exits
LAUNCHER=$(printf '%s' "$BUNDLES" | tr ',' '\n' | sed -n 's/^reference\\:file\\://p' | grep '/org\.eclipse\.equinox\.launcher-')
exec "${JAVA_HOME:+$JAVA_HOME/bin/}java" -Dosgi.noShutdown=false -jar "$LAUNCHER" \
  -install "$OUT" -configuration "$OUT/configuration" -data "$WS" -nosplash -consoleLog
