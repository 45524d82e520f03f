"""Stand-in for the web file manager of a document server, the one the editor's "save back to the
repository" publishes through (FileCommandHandler.uploadFile -> WebFileUploader -> WebFileClient), written
from what that client sends and reads:
  GET  /files/app/                      opens a session: cookie JSESSIONID (value then "; path=")
                                        and a browse page with a "$CS=<token>?" link
  GET  /files/app/FileBrowsePage$PP=$|files$|page$|FileBrowse$CS=<token>?event=ChangeDir&FBP=F
                                        goes to folder F: "" or "/" (the root), a path relative to
                                        the root, or a full URL under ROOT_URL_PATH
  GET  /files/app/UploadFile...$CS=<token>?event=UploadFileBegin
                                        answers the upload form; its action="<path>?..." is used
  POST <that path>?event=DoFileUpload   multipart (boundary "-----------------7d481f60643", last
                                        delimiter without "--"): UploadFile1 (the file),
                                        UploadName1 (a new name, may be empty), UploadDescription1;
                                        stores the file, then 302 to the browse page, which lists it
                                        ("Upload Files Error" when it cannot)
Every page carries a new token; a request with another token or without the session cookie gets
no token back, so the client's next step fails. Files go into ROOT (servers/start.sh gives the
WebDAV server's /dav/ folder, so apache lists and serves them); GET /files/docs/PATH serves them
here too. Each request is logged as a JSON line to LOG_FILE.

    python3 file_manager.py PORT ROOT ROOT_URL_PATH LOG_FILE      (listens on 127.0.0.1 only)
    e.g. python3 file_manager.py 47182 /tmp/editor-servers/www/dav /dav /tmp/editor-servers/files.log
"""
import html
import http.cookies
import http.server
import os
import secrets
import sys
import urllib.parse

from common import log_request, parse_multipart, read_body, safe_name, send, serve_file

PORT = int(sys.argv[1])
ROOT = os.path.abspath(sys.argv[2])
ROOT_URL_PATH = '/' + sys.argv[3].strip('/')
LOG = sys.argv[4]
APP = '/files/app/'
BROWSE = APP + 'FileBrowsePage$PP=$|files$|page$|FileBrowse$CS='
UPLOAD = APP + 'UploadFile$PP=$|files$|page$|FileBrowse$CS='
sessions = {}       # session id -> {'dir': folder relative to ROOT, 'token': the page token}
descriptions = {}   # stored path relative to ROOT -> description given with the upload


def folder_of(fbp):
    """The folder FBP names, relative to ROOT ('' for the root), or None when there is none."""
    path = urllib.parse.urlsplit(fbp).path if '://' in fbp else fbp
    if '://' in fbp:
        if not (path.rstrip('/') + '/').startswith(ROOT_URL_PATH + '/'):
            return None
        path = path[len(ROOT_URL_PATH):]
    parts = [p for p in urllib.parse.unquote(path).split('/') if p]
    if any(p in ('.', '..') for p in parts) or not os.path.isdir(os.path.join(ROOT, *parts)):
        return None
    return '/'.join(parts)


class Handler(http.server.BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def session(self):
        cookie = http.cookies.SimpleCookie(self.headers.get('Cookie') or '')
        sid = cookie['JSESSIONID'].value if 'JSESSIONID' in cookie else None
        return sid, sessions.get(sid)

    def page(self, state, body, code=200, headers=()):
        """A page of the session, with a new token the next request must carry."""
        state['token'] = secrets.token_hex(8)
        send(self, code, '<html><head><title>Files</title></head><body>%s</body></html>\n'
             % body.replace('TOKEN', state['token']), headers=headers)

    def browse(self, state, message='', headers=()):
        folder = state['dir']
        items = sorted(os.listdir(os.path.join(ROOT, folder)))
        rows = ''.join('<li><a href="/files/docs/%s">%s</a> %s</li>' % (
            urllib.parse.quote('/'.join(filter(None, [folder, n]))), html.escape(n),
            html.escape(descriptions.get('/'.join(filter(None, [folder, n])), ''))) for n in items)
        self.page(state, '<a href="%sTOKEN?event=Refresh">Refresh</a> <a href="%sTOKEN?event=UploadFileBegin">'
                  'Upload</a><h1>Folder /%s</h1><p>%s</p><ul>%s</ul>'
                  % (BROWSE, UPLOAD, html.escape(folder), html.escape(message), rows), headers=headers)

    def expired(self):
        send(self, 200, '<html><body>Your session has expired. Open the file manager again.</body></html>\n')

    def do_GET(self):
        url = urllib.parse.urlsplit(self.path)
        path = urllib.parse.unquote(url.path)
        query = urllib.parse.parse_qs(url.query, keep_blank_values=True)
        sid, state = self.session()
        log_request(LOG, method='GET', path=path, query=url.query, session=sid is not None and state is not None)
        if path.startswith('/files/docs/'):
            parts = [p for p in path[len('/files/docs/'):].split('/') if p]
            if any(p in ('.', '..') for p in parts):
                return send(self, 404, 'Not found\n', 'text/plain; charset=utf-8')
            return serve_file(self, os.path.join(ROOT, *parts))
        if path == APP:
            headers = ()
            if state is None:
                sid = secrets.token_hex(12)
                state = sessions[sid] = {'dir': '', 'token': ''}
                headers = [('Set-Cookie', 'JSESSIONID=%s; path=/' % sid)]
            state['dir'] = ''
            return self.browse(state, headers=headers)
        if not path.startswith(APP) or '$CS=' not in path:
            return send(self, 404, 'Not found\n', 'text/plain; charset=utf-8')
        if state is None or path.rsplit('$CS=', 1)[1] != state['token']:
            return self.expired()
        event = (query.get('event') or [''])[0]
        if event == 'ChangeDir':
            folder = folder_of((query.get('FBP') or [''])[0])
            if folder is None:
                return send(self, 200, '<html><body>No such folder.</body></html>\n')
            state['dir'] = folder
        if event == 'UploadFileBegin':
            return self.page(state, '<form method="post" enctype="multipart/form-data" action="%sTOKEN?event='
                             'DoFileUpload"><input type="file" name="UploadFile1"><input type="text" '
                             'name="UploadDescription1"><input type="submit"></form>' % UPLOAD)
        self.browse(state)

    def do_POST(self):
        path = urllib.parse.unquote(urllib.parse.urlsplit(self.path).path)
        parts = parse_multipart(self.headers.get('Content-Type'), read_body(self)) or []
        fields = {p[0]: p[3].decode('utf-8', 'replace') for p in parts if p[1] is None}
        files = [p for p in parts if p[1]]
        sid, state = self.session()
        name = safe_name(fields.get('UploadName1') or (files[0][1] if files else ''))
        ok = (state is not None and path.startswith(UPLOAD) and path.rsplit('$CS=', 1)[1] == state['token']
              and files and files[0][0] == 'UploadFile1' and name is not None)
        log_request(LOG, method='POST', path=path, session=state is not None, stored=ok,
                    filename=files[0][1] if files else None, fields=fields)
        if not ok:
            return send(self, 200, '<html><body><h1>Upload Files Error</h1></body></html>\n')
        stored = '/'.join(filter(None, [state['dir'], name]))
        with open(os.path.join(ROOT, *stored.split('/')), 'wb') as f:
            f.write(files[0][3])
        descriptions[stored] = fields.get('UploadDescription1', '')
        state['token'] = secrets.token_hex(8)
        host = self.headers.get('Host') or '127.0.0.1:%d' % PORT
        send(self, 302, '', headers=[('Location', 'http://%s%s%s?event=UploadDone' % (host, BROWSE, state['token']))])

    def log_message(self, fmt, *args):
        sys.stderr.write('files: ' + (fmt % args) + '\n')


if __name__ == '__main__':
    os.makedirs(ROOT, exist_ok=True)
    http.server.ThreadingHTTPServer(('127.0.0.1', PORT), Handler).serve_forever()
