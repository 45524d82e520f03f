"""Shared parts of the stand-in servers in this folder (python3 standard library only):
reading a multipart/form-data body, serving stored files, and a request log of JSON lines."""
import email.utils
import json
import mimetypes
import os
import re
import threading
import time

_log_lock = threading.Lock()


def read_body(handler):
    """The request body, by Content-Length or chunked transfer coding."""
    if 'chunked' in (handler.headers.get('Transfer-Encoding') or '').lower():
        data = b''
        while True:
            size = int(handler.rfile.readline().split(b';')[0].strip() or b'0', 16)
            if size == 0:
                while handler.rfile.readline() not in (b'\r\n', b'\n', b''):
                    pass
                return data
            data += handler.rfile.read(size)
            handler.rfile.readline()
    return handler.rfile.read(int(handler.headers.get('Content-Length') or 0))


def parse_multipart(content_type, body):
    """The parts of a multipart/form-data body as (name, filename or None, content type, bytes).
    A body whose last delimiter lacks the closing "--" is read all the same."""
    m = re.search(r'boundary="?([^";]+)"?', content_type or '')
    if not m or not content_type.lower().startswith('multipart/form-data'):
        return None
    parts = []
    for chunk in body.split(b'--' + m.group(1).encode('latin-1'))[1:]:
        if chunk.startswith(b'--'):
            break
        if chunk.startswith(b'\r\n'):
            chunk = chunk[2:]
        head, sep, content = chunk.partition(b'\r\n\r\n')
        if not sep:
            continue
        if content.endswith(b'\r\n'):
            content = content[:-2]
        headers = {}
        for line in head.decode('utf-8', 'replace').split('\r\n'):
            key, _, value = line.partition(':')
            headers[key.strip().lower()] = value.strip()
        disposition = headers.get('content-disposition', '')
        name = re.search(r'\bname="([^"]*)"', disposition)
        filename = re.search(r'\bfilename="([^"]*)"', disposition)
        parts.append((name.group(1) if name else '', filename.group(1) if filename else None,
                      headers.get('content-type'), content))
    return parts


def safe_name(filename):
    """The last segment of an uploaded file name (browsers may send a whole path), or None."""
    name = re.split(r'[\\/]', filename or '')[-1].strip()
    return None if name in ('', '.', '..') else name


def send(handler, code, body, ctype='text/html; charset=utf-8', headers=()):
    data = body.encode('utf-8') if isinstance(body, str) else body
    handler.send_response(code)
    handler.send_header('Content-Type', ctype)
    handler.send_header('Content-Length', str(len(data)))
    for key, value in headers:
        handler.send_header(key, value)
    handler.end_headers()
    if handler.command != 'HEAD':
        handler.wfile.write(data)


def serve_file(handler, path):
    """GET or HEAD of a stored file, with Last-Modified; If-Modified-Since may give 304."""
    if not os.path.isfile(path):
        return send(handler, 404, 'Not found\n', 'text/plain; charset=utf-8')
    mtime = int(os.path.getmtime(path))
    since = handler.headers.get('If-Modified-Since')
    if since:
        try:
            if email.utils.parsedate_to_datetime(since).timestamp() >= mtime:
                handler.send_response(304)
                handler.end_headers()
                return
        except (TypeError, ValueError):
            pass
    with open(path, 'rb') as f:
        data = f.read()
    send(handler, 200, data, mimetypes.guess_type(path)[0] or 'application/octet-stream',
         [('Last-Modified', email.utils.formatdate(mtime, usegmt=True))])


def log_request(log_file, **entry):
    """Appends one JSON line to the server's request log, for tests to read."""
    entry['time'] = time.time()
    with _log_lock, open(log_file, 'a', encoding='utf-8') as f:
        f.write(json.dumps(entry) + '\n')
