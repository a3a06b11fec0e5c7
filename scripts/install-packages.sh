#!/bin/sh
# Installs the Debian packages the build, the Eclipse host and the tests need (idempotent, as root).
set -e
PACKAGES="maven xvfb xauth zip unzip
 libequinox-launcher-java libeclipse-ui-ide-application-java libeclipse-ui-ide-java
 libfelix-scr-java libequinox-event-java libeclipse-e4-ui-swt-gtk-java
 libeclipse-ui-navigator-resources-java libeclipse-ui-editors-java libeclipse-ui-views-java
 libeclipse-emf-ecore-change-java libeclipse-emf-edit-java
 libeclipse-wst-sse-core-java libeclipse-wst-xml-core-java libeclipse-wst-sse-ui-java
 libeclipse-debug-ui-java libeclipse-search-java
 libswt-gtk-4-java libswt-gtk-4-jni libswt-cairo-gtk-4-jni libswt-webkit-gtk-4-jni
 libjna-java libjna-jni libjna-platform-java libsac-java libbatik-java libcommons-jxpath-java
 libxerces2-java libnekohtml-java libcssparser-java
 libgeronimo-annotation-1.3-spec-java libservlet-api-java libicu4j-java"
missing=""
for p in $PACKAGES; do
	dpkg-query -W -f='${Status}' "$p" 2>/dev/null | grep -q "ok installed" || missing="$missing $p"
done
if [ -n "$missing" ]; then
	export DEBIAN_FRONTEND=noninteractive
	apt-get update -q
	apt-get install -y -q --no-install-recommends $missing
fi
