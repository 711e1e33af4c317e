#!/bin/bash
# Builds the app and runs its tests under Robolectric; installs Debian's aapt and framework
# resources first when they are missing. Extra arguments go to Maven.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update -qq && apt-get install -y -qq aapt android-framework-res
fi
exec mvn -B --no-transfer-progress test "$@"
