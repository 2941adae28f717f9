#!/usr/bin/env bash
# Stand-in servers' TLS: a self-signed certificate for the host names the app calls, the stub server's key store
# and a trust store for the app's JVM (PKCS12, password changeit). Usage: tls.sh <dir>
set -euo pipefail
D=$1; mkdir -p "$D"; cd "$D"
# keep an existing pair, so a server started from it keeps working across builds ('mvn clean' renews it)
[ -s server.p12 ] && [ -s truststore.p12 ] && exit 0
rm -f server.p12 server.crt truststore.p12
# the desk host desk-api-YOUR_SENDBIRD_APP_ID.sendbird.com has underscores, which a dns SAN can't hold: *.sendbird.com covers it
SAN=dns:api.example,dns:campaign.example,dns:host2.example,dns:market-api.example,dns:market.example,dns:mymarket.example
SAN=$SAN,dns:stubs.example,dns:*.sendbird.com,dns:localhost,ip:127.0.0.1
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.example -ext SAN=$SAN \
  -keystore server.p12 -storetype PKCS12 -storepass changeit -keypass changeit -noprompt
keytool -exportcert -rfc -alias stub -keystore server.p12 -storepass changeit -file server.crt
keytool -importcert -noprompt -alias stub -file server.crt -keystore truststore.p12 -storetype PKCS12 -storepass changeit
