#!/bin/sh
# Builds the app and runs its tests under Robolectric; installs Debian's aapt and
# android-framework-res first when they are missing.
set -e
cd "$(dirname "$0")"
command -v aapt >/dev/null && [ -f /usr/share/android-framework-res/framework-res.apk ] ||
  { apt-get update && apt-get install -y aapt android-framework-res; }
exec mvn -B test
