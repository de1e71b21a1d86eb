#!/usr/bin/env bash
# Stops what server/start.sh started, by the pids it recorded: parse-server, then PostgreSQL.
set -u
RUN_DIR=/tmp/qpoin-backend

stop() { # signal pid
  kill "-$1" "$2" 2>/dev/null || return 0
  for _ in $(seq 1 100); do kill -0 "$2" 2>/dev/null || return 0; sleep 0.1; done
  kill -KILL "$2" 2>/dev/null || true
}
if [ -f "$RUN_DIR/parse-server.pid" ]; then
  stop TERM "$(cat "$RUN_DIR/parse-server.pid")"
  rm -f "$RUN_DIR/parse-server.pid"
fi
# SIGINT is PostgreSQL's fast shutdown
if [ -f "$RUN_DIR/pgdata/postmaster.pid" ]; then
  stop INT "$(head -1 "$RUN_DIR/pgdata/postmaster.pid")"
fi
exit 0
