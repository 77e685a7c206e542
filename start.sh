#!/bin/sh
# Starts the app under Robolectric from its launcher intent, against the stub API server, prints
# what each screen shows and writes target/launch-*.png. ./start.sh USER PASSWORD signs in first.
set -e
cd "$(dirname "$0")"
command -v aapt >/dev/null && [ -f /usr/share/android-framework-res/framework-res.apk ] ||
  { apt-get update && apt-get install -y aapt android-framework-res; }
mvn -B -q test-compile
exec mvn -B -q exec:exec@launch -Dlaunch.user="${1:-}" -Dlaunch.password="${2:-}"
