#!/bin/bash
# Starts the report server stand-in (ReportServer.java) on 127.0.0.1 ports 80 and 443 unless it
# already runs. It makes, in stubs/.run/, the hosts file that points the report server's names at
# this machine and the server's self-signed key; then the trust store for the app, from the
# certificate of the server that answers on 443, whichever checkout started it.
set -e
cd "$(dirname "$0")"
RUN=.run
mkdir -p $RUN
NAMES="reports.example www.reports.example envreports.example www.envreports.example"
echo "127.0.0.1 localhost $NAMES" > $RUN/hosts
if [ ! -f $RUN/server.p12 ]; then
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=reports.example \
        -ext SAN=dns:${NAMES// /,dns:} -keystore $RUN/server.p12 -storetype PKCS12 -storepass changeit
fi
up() { (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; }
if ! up; then
    setsid nohup java ReportServer.java accounts.csv $RUN/server.p12 > $RUN/server.log 2>&1 < /dev/null &
    for i in $(seq 100); do up && break; sleep 0.2; done
fi
if ! up; then
    echo "the stub report server did not start: see stubs/.run/server.log" >&2
    exit 1
fi
keytool -printcert -rfc -sslserver 127.0.0.1:443 > $RUN/stub.crt
rm -f $RUN/trust.p12
keytool -importcert -noprompt -alias stub -file $RUN/stub.crt -keystore $RUN/trust.p12 -storetype PKCS12 -storepass changeit
