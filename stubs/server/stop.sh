#!/bin/bash
# Stand-in for the app's API server and fixed hosts: stops the server that start.sh started.
p=$(dirname "$0")/../../target/stub-server/pid
[ -f "$p" ] || exit 0
pid=$(cat "$p")
kill "$pid" 2>/dev/null && while kill -0 "$pid" 2>/dev/null; do sleep 0.1; done
rm -f "$p"
