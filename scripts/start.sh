#!/usr/bin/env bash
# Starts the app here: the stub API server, then MainActivity under Robolectric, which prints what the
# first screen shows. The server stops when the app has been shown.
set -euo pipefail
cd "$(dirname "$0")/.."
python3 stubs/server/api_server.py --port 18765 &
server=$!
trap 'kill $server' EXIT
mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
