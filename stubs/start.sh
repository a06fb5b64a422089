#!/bin/bash
# Starts the app as a device would: builds it, then stubs/runner/AppRunner starts the stub server,
# boots the app's launcher in Robolectric, prints the screen and saves target/screen.png.
cd "$(dirname "$0")/.."
exec mvn -B test -Dtest=AppRunner -Dsurefire.failIfNoSpecifiedTests=false "$@"
