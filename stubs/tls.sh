#!/usr/bin/env bash
# Stands in for the services' public TLS certificates: makes DIR/server.p12 (the stand-in server's
# key pair, valid for every host name in stubs/hosts) and DIR/trust.p12 (its certificate alone, the
# JVM's trust store), password changeit. Does nothing when both exist. Usage: bash stubs/tls.sh DIR
set -euo pipefail
dir="${1:?usage: tls.sh DIR}"
[ -f "$dir/server.p12" ] && [ -f "$dir/trust.p12" ] && exit 0
mkdir -p "$dir"
rm -f "$dir/server.p12" "$dir/trust.p12" "$dir/server.crt"
keytool=keytool
[ -n "${JAVA_HOME:-}" ] && [ -x "$JAVA_HOME/bin/keytool" ] && keytool="$JAVA_HOME/bin/keytool"
san="dns:localhost,dns:auth.example,dns:core.example,dns:api.service.example,dns:updates.service.example"
san="$san,dns:updates.example,dns:app.example,dns:sample-vendor.example,dns:updates.sample-vendor.example,ip:127.0.0.1"
"$keytool" -genkeypair -alias vyre-stubs -keyalg RSA -keysize 2048 -validity 36500 \
  -dname "CN=Vyre stand-in" -ext "SAN=$san" \
  -keystore "$dir/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
"$keytool" -exportcert -rfc -alias vyre-stubs -keystore "$dir/server.p12" -storepass changeit -file "$dir/server.crt"
"$keytool" -importcert -noprompt -alias vyre-stubs -file "$dir/server.crt" \
  -keystore "$dir/trust.p12" -storetype PKCS12 -storepass changeit
