"""Stand-in for the image upload script of a web site (the editor's "post acceptor", config
<mediaSettings><httpUpload href="http://127.0.0.1:PORT/upload"/>), written from what the editor
sends (ImageUploadContext.uploadFile -> HttpClientManager.postFile -> FormPostConnection or
FormPostCallback): a multipart/form-data POST whose file part sits in the configured field
("image" by default), beside the <httpPostData> form fields and <httpUploadData> headers.
It stores the file under STORE_DIR and answers, as plain text, the one token the editor then
links the image to: the stored file's URL. GET (or HEAD) /uploads/NAME serves what it stored.
Each request is logged as a JSON line to LOG_FILE.

    python3 upload_server.py PORT STORE_DIR LOG_FILE       (listens on 127.0.0.1 only)
"""
import http.server
import os
import sys
import urllib.parse

from common import log_request, parse_multipart, read_body, safe_name, send, serve_file

PORT = int(sys.argv[1])
STORE = os.path.abspath(sys.argv[2])
LOG = sys.argv[3]


class Handler(http.server.BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def do_GET(self):
        path = urllib.parse.unquote(urllib.parse.urlsplit(self.path).path)
        name = safe_name(path[len('/uploads/'):]) if path.startswith('/uploads/') else None
        if name is None:
            return send(self, 404, 'Not found\n', 'text/plain; charset=utf-8')
        serve_file(self, os.path.join(STORE, name))

    do_HEAD = do_GET

    def do_POST(self):
        body = read_body(self)
        parts = parse_multipart(self.headers.get('Content-Type'), body)
        files = [p for p in parts or [] if p[1]]
        fields = {p[0]: p[3].decode('utf-8', 'replace') for p in parts or [] if p[1] is None}
        headers = {k: v for k, v in self.headers.items()}
        name = safe_name(files[0][1]) if files else None
        if urllib.parse.urlsplit(self.path).path != '/upload' or name is None:
            log_request(LOG, method='POST', path=self.path, status=400, fields=fields, headers=headers)
            return send(self, 400, 'No file in a multipart/form-data POST to /upload\n',
                        'text/plain; charset=utf-8')
        field, _, ctype, content = files[0]
        os.makedirs(STORE, exist_ok=True)
        with open(os.path.join(STORE, name), 'wb') as f:
            f.write(content)
        host = self.headers.get('Host') or '127.0.0.1:%d' % PORT
        url = 'http://%s/uploads/%s' % (host, urllib.parse.quote(name))
        log_request(LOG, method='POST', path=self.path, status=200, field=field, filename=files[0][1],
                    content_type=ctype, size=len(content), url=url, fields=fields, headers=headers)
        send(self, 200, url + '\n', 'text/plain; charset=utf-8')

    def log_message(self, fmt, *args):
        sys.stderr.write('upload: ' + (fmt % args) + '\n')


if __name__ == '__main__':
    os.makedirs(STORE, exist_ok=True)
    http.server.ThreadingHTTPServer(('127.0.0.1', PORT), Handler).serve_forever()
