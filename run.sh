#!/usr/bin/env bash
# Builds the app, starts the backend stand-in (stubs/) on loopback and opens the app pointed at it.
# Without a display it starts Xvfb on :99 first.
set -euo pipefail
cd "$(dirname "$0")"
PORT="${SELVARIO_STUB_PORT:-8089}"

mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
CP="target/classes:$(cat target/cp.txt)"

if [ -z "${DISPLAY:-}" ]; then
    command -v Xvfb >/dev/null || { apt-get update -qq; DEBIAN_FRONTEND=noninteractive apt-get install -y -qq xvfb; }
    Xvfb :99 -screen 0 1280x800x24 >/dev/null 2>&1 &
    export DISPLAY=:99
    sleep 1
fi

# The players play through the system VLC; the stand-in makes its lesson video with ffmpeg.
command -v vlc >/dev/null || { apt-get update -qq; DEBIAN_FRONTEND=noninteractive apt-get install -y -qq vlc; }
command -v ffmpeg >/dev/null || { apt-get update -qq; DEBIAN_FRONTEND=noninteractive apt-get install -y -qq ffmpeg; }

if [ -f stubs/src/stubs/BackendStub.kt ]; then
    java -cp "$CP" stubs.BackendStubKt "$PORT" &
    STUB=$!
    trap 'kill $STUB 2>/dev/null || true' EXIT
    sleep 2
fi

java -Dskiko.renderApi=SOFTWARE -Djpackage.app-version=1.0.0 -Dselvario.api.url="http://127.0.0.1:$PORT" -cp "$CP" com.selvario.MainKtKt
