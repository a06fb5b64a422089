#!/bin/bash
# Stand-in for the app's API server and fixed hosts: compiles and starts it in the background on
# 127.0.0.1:80 and :443. Arguments are passed to its JVM, e.g. -Dstub.development=false.
set -e
cd "$(dirname "$0")/../.."
d=target/stub-server
bash stubs/server/stop.sh
if (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; then
    echo "a stub server is already listening on 127.0.0.1:443" >&2
    exit 0
fi
bash stubs/server/make-cert.sh
javac -d $d/classes stubs/server/java/stubserver/StubServer.java
java -Djava.awt.headless=true -Djavax.net.ssl.keyStore=$d/server.jks -Djavax.net.ssl.keyStorePassword=changeit "$@" \
    -cp $d/classes stubserver.StubServer stubs/server/data > $d/server.log 2>&1 &
echo $! > $d/pid
for i in $(seq 100); do
    (exec 3<>/dev/tcp/127.0.0.1/443 && exec 4<>/dev/tcp/127.0.0.1/80) 2>/dev/null && exit 0
    kill -0 $! 2>/dev/null || break
    sleep 0.2
done
echo "stub server did not start, see $d/server.log" >&2
exit 1
