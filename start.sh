#!/bin/sh
# Starts the program: the API stand-in and the app under Robolectric (src/launcher), reading a
# person's input on stdin. Build first: it compiles what is needed (offline once dependencies are cached).
set -e
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test < /dev/null
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED \
  -Djavax.net.ssl.trustStore=stubs/apistub/tls/trust.p12 -Djavax.net.ssl.trustStorePassword=apistub \
  -Dapistub.port="${APISTUB_PORT:-8443}" \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" launcher.Launcher
