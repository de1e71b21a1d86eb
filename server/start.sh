#!/usr/bin/env bash
# Starts the local backend (as root): a throw-away PostgreSQL 15 + PostGIS cluster on
# localhost:5435 and parse-server on http://localhost:1337/parse, then waits for /parse/health.
# Installs what is missing first. Run again, it stops the earlier run and starts on an empty
# database. Data, uploaded files, logs and pids are in /tmp/qpoin-backend; server/stop.sh stops both.
set -euo pipefail
SERVER_DIR="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
RUN_DIR=/tmp/qpoin-backend
PGDATA="$RUN_DIR/pgdata"
PGBIN=/usr/lib/postgresql/15/bin
PGPORT=5435

"$SERVER_DIR/stop.sh"
if [ ! -x "$PGBIN/initdb" ] || [ ! -f /usr/share/postgresql/15/extension/postgis.control ]; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql postgresql-15-postgis-3
fi
[ -d "$SERVER_DIR/node_modules" ] || (cd "$SERVER_DIR" && npm ci)

# initdb refuses to run as root: the cluster belongs to postgres
rm -rf "$PGDATA" "$RUN_DIR/files"
mkdir -p "$RUN_DIR"
install -d -o postgres -g postgres -m 700 "$PGDATA"
install -o postgres -g postgres -m 644 /dev/null "$RUN_DIR/postgres.log"
runuser -u postgres -- "$PGBIN/initdb" -D "$PGDATA" -U postgres --auth=trust -E UTF8 --locale=C.UTF-8 >/dev/null
runuser -u postgres -- "$PGBIN/pg_ctl" -D "$PGDATA" -l "$RUN_DIR/postgres.log" -w -o \
  "-p $PGPORT -c listen_addresses=localhost -c unix_socket_directories=$PGDATA -c fsync=off" start >/dev/null
PSQL=(runuser -u postgres -- psql -h localhost -p "$PGPORT" -U postgres -v ON_ERROR_STOP=1 -qAt)
"${PSQL[@]}" -c "CREATE ROLE parse LOGIN PASSWORD 'parse';" -c "CREATE DATABASE parse OWNER parse;"
# parse-server never creates PostGIS itself, and its geo queries need it
"${PSQL[@]}" -d parse -c "CREATE EXTENSION postgis;"

if curl -sf -m 2 http://localhost:1337/parse/health >/dev/null; then
  echo "port 1337 is already served by another process"; exit 1
fi
# uploaded files go to $RUN_DIR/files (the fs adapter writes under the working directory)
cd "$RUN_DIR"
DATABASE_URI="postgres://parse:parse@localhost:$PGPORT/parse" \
  nohup node "$SERVER_DIR/index.js" > "$RUN_DIR/parse-server.log" 2>&1 < /dev/null &
echo $! > "$RUN_DIR/parse-server.pid"
for i in $(seq 1 60); do
  kill -0 "$(cat "$RUN_DIR/parse-server.pid")" 2>/dev/null || { tail -30 "$RUN_DIR/parse-server.log"; exit 1; }
  if curl -sf -m 2 http://localhost:1337/parse/health | grep -q '"ok"'; then
    echo "backend up: http://localhost:1337/parse (logs in $RUN_DIR)"; exit 0
  fi
  sleep 0.5
done
echo "parse-server not healthy in 30 s"; tail -30 "$RUN_DIR/parse-server.log"; exit 1
