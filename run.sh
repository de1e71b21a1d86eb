#!/usr/bin/env bash
# bash run.sh test  : installs what is missing, starts the backend, builds and runs every test
# bash run.sh start : the same set-up, then starts the app (Qpoin + its launcher) in Robolectric
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y aapt android-framework-res
fi
bash server/start.sh
trap 'bash server/stop.sh' EXIT
case "${1:-test}" in
  test) mvn -B test ;;
  start) mkdir -p target && mvn -B -q test -Dtest=Start -Dtest.redirect=false > target/start.log 2>&1 || { cat target/start.log; exit 1; }
    grep -E '^(Screen|  )' target/start.log ;;
  *) echo "usage: bash run.sh [test|start]"; exit 2 ;;
esac
