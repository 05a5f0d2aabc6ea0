#!/usr/bin/env bash
# Starts the app under Robolectric at the launcher activity of AndroidManifest.xml and prints
# what is on screen; each line typed then taps the button, label, list row or action bar item
# of that name ("atrás" goes back, "reiniciar" starts the app anew). Ctrl-D ends it. The
# services stand-in of stubs/ answers for the webcam, weather and banner services.
set -e
cd "$(dirname "$0")"
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath
. stubs/servicios.sh
java -Drobolectric.usePreinstrumentedJars=false -Dfile.encoding=UTF-8 -Djdk.net.hosts.file=stubs/hosts \
  -cp "target/test-classes:target/classes:target/monitor/classes.jar:$(cat target/classpath)" \
  com.jalrinor.delio.miplayan.Arranque
