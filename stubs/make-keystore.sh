#!/usr/bin/env bash
# Key store of the local stand-in server, also the tests' trust store: one self-signed key
# for every host name in stubs/hosts. Usage: make-keystore.sh <build dir>
set -euo pipefail
cd "$(dirname "$0")"
out=$(realpath -m "${1:-../target}")/standin.p12
[ "$out" -nt hosts ] && exit 0
mkdir -p "$(dirname "$out")" && rm -f "$out"
san=$(grep -v '^#' hosts | tr -s ' ' '\n' | grep -v '^127' | sed 's/^/dns:/' | paste -sd, -)
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
    -ext "SAN=$san,ip:127.0.0.1" -storetype PKCS12 -keystore "$out" -storepass standin -keypass standin
