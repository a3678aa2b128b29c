#!/usr/bin/env bash
# serve.sh: runs a command while the stand-in web server (StandInSite.java) serves
# truyenngontinh.com, www.google.com.vn and classifieds.example on 127.0.0.1:80.
# Usage: bash stubs/site/serve.sh CMD ARGS...  (the command runs from the repo root)
# If port 80 is already served, the command just runs against that server.
cd "$(dirname "${BASH_SOURCE[0]}")/../.." || exit 1

up() { (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null; }

pid=
trap '[ -n "$pid" ] && kill "$pid" 2>/dev/null && wait "$pid"' EXIT
if ! up; then
  java stubs/site/StandInSite.java stubs/site/catalogue.txt 80 >&2 &
  pid=$!
  for _ in $(seq 120); do
    up && break
    kill -0 "$pid" 2>/dev/null || break
    sleep 0.5
  done
  up || { echo "serve.sh: the stand-in server did not start" >&2; exit 1; }
fi
"$@"
exit $?
