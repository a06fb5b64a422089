#!/bin/bash
# Stand-in for the app's API server and fixed hosts: a self-signed certificate naming every host of
# the hosts file, in target/stub-server/server.jks (server) and truststore.jks (app JVM).
set -e
cd "$(dirname "$0")/../.."
d=target/stub-server
[ -f $d/server.jks ] && [ -f $d/truststore.jks ] && exit 0
mkdir -p $d && rm -f $d/server.jks $d/truststore.jks $d/stub.pem
san=$(awk '!/^#/ {printf "%sdns:%s", (n++ ? "," : ""), $2}' stubs/server/hosts)
k="keytool -storepass changeit -alias stub"
$k -genkeypair -keystore $d/server.jks -keypass changeit -keyalg RSA -validity 3650 -dname CN=stub.example -ext SAN=$san
$k -exportcert -rfc -keystore $d/server.jks -file $d/stub.pem
$k -importcert -noprompt -storetype JKS -keystore $d/truststore.jks -file $d/stub.pem 2>/dev/null
