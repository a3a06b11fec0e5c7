#!/bin/bash
# Starts the Eclipse 4.26 IDE workbench of Debian's packages with the built plug-ins.
#   scripts/start.sh WORKSPACE           the workbench, for use
#   scripts/start.sh --tests WORKSPACE   the same host with the test bundle, which runs the tests,
#                                        prints "N passed, N failed" and closes the workbench
# Build first with "mvn package". Uses $DISPLAY, or starts Xvfb when there is none.
set -e
ROOT=$(cd "$(dirname "$0")/.." && pwd)
TESTS=
if [ "$1" = "--tests" ]; then TESTS=1; shift; fi
[ -n "$1" ] || { echo "usage: $0 [--tests] WORKSPACE" >&2; exit 2; }
mkdir -p "$1"
WORKSPACE=$(cd "$1" && pwd)
PLUGINS=/usr/lib/eclipse/plugins
HOST=$ROOT/target/host
[ -d "$HOST" ] || { echo "$HOST is missing: run mvn package first" >&2; exit 2; }

# Debian's SWT jar says 3.114.100 although it is 4.26's SWT (3.122): give JFace Text a copy that says so
SWT=$HOST/swt/org.eclipse.swt_3.122.0.jar
if [ ! -f "$SWT" ]; then
	mkdir -p "$HOST/swt"
	unzip -p /usr/share/java/org.eclipse.swt.jar META-INF/MANIFEST.MF | tr -d '\r' \
		| sed 's/^Bundle-Version: 3\.114\.100$/Bundle-Version: 3.122.0/' > "$HOST/swt/MANIFEST.MF"
	cp /usr/share/java/org.eclipse.swt.jar "$SWT.tmp"
	zip -q -d "$SWT.tmp" META-INF/MANIFEST.MF 'META-INF/*.SF' 'META-INF/*.RSA' >/dev/null 2>&1 || true
	(cd "$HOST/swt" && mkdir -p META-INF && mv MANIFEST.MF META-INF/ && zip -q "$SWT.tmp" META-INF/MANIFEST.MF)
	mv "$SWT.tmp" "$SWT"
fi

JARS=$(ls $PLUGINS/*.jar | grep -v 'org\.eclipse\.equinox\.launcher_')
for j in org.apache.felix.scr jna jna-platform sac batik-css batik-util batik-gui-util batik-i18n batik-constants \
		batik-shared-resources commons-jxpath commons-logging geronimo-annotation-1.3-spec atinject-jsr330-api \
		servlet-api icu4j xercesImpl xml-resolver xz; do
	JARS="$JARS $(readlink -f /usr/share/java/$j.jar)"
done
JARS="$JARS $SWT $(ls $HOST/*.jar)"
for m in $(cd "$ROOT" && echo stubs/* 001_solbera 002_sse examples/*); do
	[ -d "$ROOT/$m/target" ] && JARS="$JARS $(ls $ROOT/$m/target/*.jar)"
done
[ -n "$TESTS" ] && JARS="$JARS $(ls $ROOT/tests/*/target/*.jar)"

CONF=$HOST/configuration${TESTS:+-tests}
rm -rf "$CONF"
mkdir -p "$CONF"
BUNDLES=
for j in $JARS; do
	case $(basename "$j") in
		org.eclipse.equinox.common_*) j="$j@2:start" ;;
		org.apache.felix.scr*) j="$j@2:start" ;;
		org.eclipse.equinox.event_*) j="$j@2:start" ;;
		org.eclipse.core.runtime_*) j="$j@start" ;;
		org.eclipse.osgi_*) continue ;;
	esac
	BUNDLES="$BUNDLES${BUNDLES:+,}reference:file:$j"
done
cat > "$CONF/config.ini" <<EOF
osgi.bundles=$BUNDLES
osgi.bundles.defaultStartLevel=4
osgi.framework=file:$(ls $PLUGINS/org.eclipse.osgi_*.jar)
EOF

if [ -z "$DISPLAY" ]; then
	export DISPLAY=:$((90 + $$ % 100))
	Xvfb "$DISPLAY" -screen 0 1280x1024x24 -nolisten tcp >/dev/null 2>&1 &
	XVFB=$!
	trap 'kill $XVFB 2>/dev/null' EXIT
	sleep 1
fi

ECLIPSE=(java ${TESTS:+-Dcom.solbera.tests.run=true} -jar "$(readlink -f $PLUGINS/org.eclipse.equinox.launcher_*.jar)"
	-install /usr/lib/eclipse -configuration "$CONF" -data "$WORKSPACE" -application org.eclipse.ui.ide.workbench
	-consoleLog -noregistrycache -clean)
if [ -z "$TESTS" ]; then
	"${ECLIPSE[@]}" "${@:2}"
	exit
fi
# the tests: fail unless the runner's closing line says that all ran and passed
LOG=$WORKSPACE/../tests.log
timeout 1800 "${ECLIPSE[@]}" 2>&1 | tee "$LOG"
grep -qE '^[1-9][0-9]* passed, 0 failed$' "$LOG"
