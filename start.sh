#!/bin/sh
# The start command: builds if needed, starts the stand-in backend (stubs/com/telbero/standin/backend)
# on a free local port and runs the app in Robolectric from its launcher activity (start/.../AppStart).
#   ./start.sh [--folder DIR] [--seconds N] [--deep-link URI] [--push ID] [--msgpack] [--gzip]
set -e
cd "$(dirname "$0")"
if [ ! -f target/classpath.txt ] || [ ! -f target/test-classes/com/telbero/android/start/AppStart.class ] \
    || [ -n "$(find pom.xml src stubs start -newer target/classpath.txt 2>/dev/null | head -1)" ]; then
    mvn -q -B -DskipTests test-compile
    touch target/classpath.txt
fi
CP="$(cat target/classpath.txt)"
# Robolectric finds android-all in the local Maven repository that the build used
REPO="$(echo "$CP" | tr ':' '\n' | grep /org/robolectric/android-all/ | sed 's#/org/robolectric/android-all/.*##')"
AAR=target/aar-classes
exec java -Drobolectric.usePreinstrumentedJars=false -Dmaven.repo.local="$REPO" -Drobolectric.logging=stdout \
    -Dfile.encoding=UTF-8 -cp "target/test-classes:target/classes:$CP:$AAR/monitor/classes.jar:$AAR/espresso-idling-resource/classes.jar" \
    com.telbero.android.start.AppStart "$@"
