#!/usr/bin/env bash
# Stops the servers that servers/start.sh started (by the process ids it noted in $SERVERS_DIR).
SERVERS_DIR=${SERVERS_DIR:-/tmp/editor-servers}
for pidfile in "$SERVERS_DIR"/upload.pid "$SERVERS_DIR"/files.pid "$SERVERS_DIR"/webdav/httpd.pid; do
  [ -f "$pidfile" ] || continue
  pid=$(cat "$pidfile")
  # only a process of ours: apache2 or one of the stand-ins (the id may have been reused since)
  if grep -qaE 'apache2|upload_server|file_manager' "/proc/$pid/cmdline" 2>/dev/null; then
    kill "$pid" 2>/dev/null
    for _ in $(seq 50); do
      kill -0 "$pid" 2>/dev/null || break
      sleep 0.1
    done
  fi
  rm -f "$pidfile"
done
exit 0
