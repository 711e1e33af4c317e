#!/bin/bash
# Starts the app: the server stand-in on 127.0.0.1:8765, then App and the launcher CtaActivity
# under Robolectric. Prints the PNG path of the screen (default target/start.png, or $1) and the
# texts the screen shows.
set -euo pipefail
cd "$(dirname "$0")/.."
bash tools/test.sh -q -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dstart.png="${1:-target/start.png}"
