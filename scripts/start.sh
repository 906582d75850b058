#!/usr/bin/env bash
# Starts the app as a user would see it: the stub server from stubs/ on 127.0.0.1, the app under
# Robolectric from its launcher activity, pointed at that server. Prints the main screen's texts and
# writes its screenshot to target/main-screen.png.
set -euo pipefail
cd "$(dirname "$0")/.."
PORT="${PORT:-8765}"
java stubs/server/StubServer.java "$PORT" &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
for _ in $(seq 50); do
    (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null && break
    sleep 0.2
done
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
    -Dmusicdownloader.server="http://127.0.0.1:$PORT"
