#!/usr/bin/env bash
# Starts the servers for the tests and tries, on 127.0.0.1 only, each from a fresh folder
# (README "Servers for the tests and tries"):
#   WebDAV, Debian's apache2 with mod_dav (servers/webdav/httpd.conf), http://127.0.0.1:$WEBDAV_PORT
#     /dav/     public folder: index.html, docs/page.html, images/square.png
#     /secure/  Basic auth ($WEBDAV_USER / $WEBDAV_PASSWORD): private.html
#     /files/   passed on to the web file manager stand-in
#   image upload stand-in (stubs/servers/upload_server.py), POST http://127.0.0.1:$UPLOAD_PORT/upload
#   web file manager stand-in (stubs/servers/file_manager.py), http://127.0.0.1:$FILES_PORT/files/app/
# Settings (defaults): SERVERS_DIR (/tmp/editor-servers), WEBDAV_PORT (47180), UPLOAD_PORT (47181),
# FILES_PORT (47182), WEBDAV_USER (editor), WEBDAV_PASSWORD (secret). Stop with servers/stop.sh.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
stubs=$(dirname "$here")/stubs/servers
export SERVERS_DIR=${SERVERS_DIR:-/tmp/editor-servers}
export WEBDAV_PORT=${WEBDAV_PORT:-47180} UPLOAD_PORT=${UPLOAD_PORT:-47181} FILES_PORT=${FILES_PORT:-47182}
WEBDAV_USER=${WEBDAV_USER:-editor}
WEBDAV_PASSWORD=${WEBDAV_PASSWORD:-secret}
apache=$(command -v apache2 || echo /usr/sbin/apache2)
[ -x "$apache" ] || { echo "start.sh: apache2 is missing (apt-get install apache2)" >&2; exit 1; }

umask 022
"$here/stop.sh" >/dev/null 2>&1 || true
rm -rf "$SERVERS_DIR"/www "$SERVERS_DIR"/uploads "$SERVERS_DIR"/webdav "$SERVERS_DIR"/*.log "$SERVERS_DIR"/*.out
mkdir -p "$SERVERS_DIR"/webdav/lock "$SERVERS_DIR"/uploads "$SERVERS_DIR"/www/dav/docs \
  "$SERVERS_DIR"/www/dav/images "$SERVERS_DIR"/www/secure
www="$SERVERS_DIR/www"
echo '<html><head><title>Public folder</title></head><body><p>Public WebDAV folder</p></body></html>' > "$www/dav/index.html"
echo '<html><head><title>Page</title></head><body><p>A page in the docs folder.</p></body></html>' > "$www/dav/docs/page.html"
echo '<html><head><title>Private</title></head><body><p>Private page</p></body></html>' > "$www/secure/private.html"
python3 - "$www/dav/images/square.png" <<'PY'
import struct, sys, zlib
def chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
rows = b''.join(b'\0' + b'\xcc\x22\x22' * 8 for _ in range(8))
open(sys.argv[1], 'wb').write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', 8, 8, 8, 2, 0, 0, 0))
                              + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))
PY
htpasswd -cbB "$SERVERS_DIR/webdav/htpasswd" "$WEBDAV_USER" "$WEBDAV_PASSWORD" 2>/dev/null
# apache never serves as root: started by root, its workers run as www-data, which owns the folders.
if [ "$(id -u)" = 0 ]; then
  export APACHE_RUN_USER=www-data APACHE_RUN_GROUP=www-data
  chmod 755 "$SERVERS_DIR"
  chown -R www-data:www-data "$www" "$SERVERS_DIR/webdav/lock"
else
  export APACHE_RUN_USER=$(id -un) APACHE_RUN_GROUP=$(id -gn)
fi

"$apache" -f "$here/webdav/httpd.conf" -k start
cd "$SERVERS_DIR"
nohup python3 -B "$stubs/upload_server.py" "$UPLOAD_PORT" "$SERVERS_DIR/uploads" "$SERVERS_DIR/upload.log" \
  > upload.out 2>&1 & echo $! > upload.pid
nohup python3 -B "$stubs/file_manager.py" "$FILES_PORT" "$www/dav" /dav "$SERVERS_DIR/files.log" \
  > files.out 2>&1 & echo $! > files.pid

for port in "$WEBDAV_PORT" "$UPLOAD_PORT" "$FILES_PORT"; do
  for _ in $(seq 50); do
    (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null && continue 2
    sleep 0.2
  done
  echo "start.sh: nothing answers on 127.0.0.1:$port; see $SERVERS_DIR/*.out and webdav/error.log" >&2
  exit 1
done
echo "servers up: WebDAV http://127.0.0.1:$WEBDAV_PORT/dav/ (login: /secure/), upload" \
  "http://127.0.0.1:$UPLOAD_PORT/upload, file manager http://127.0.0.1:$FILES_PORT/files/app/; files in $SERVERS_DIR"
