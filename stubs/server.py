# Stand-in for every remote host the jlaw app talks to, as one local HTTP proxy:
#   appserver.example:3001        law server (law list, books, single sections)
#   downloads.example             judgement database zip (judgementsDB.sqlite3)
#   judgements.example            Solr-style judgement search (proxy.php)
#   curia.europa.eu, www.gesetze-bayern.de, NRW hosts   judgement full-text pages
#   www.rechtsprechung-im-internet.de   judgement documents (jb-<DOKNR>.zip)
#   tracker.example               reading-time tracker
# Every answer is computed from stubs/data (books/*.json, judgements.json).
# Usage: python3 stubs/server.py PORT [TRACKER_LOG]
#   The JVM points http.proxyHost=127.0.0.1 / http.proxyPort=PORT here; set
#   -Djlaw.judgementDocsUrl=http://www.rechtsprechung-im-internet.de/jportal/docs/bsjrs/
#   so DynamicLoader fetches over plain HTTP. Tracker readings are printed to stdout and
#   appended (one JSON object per line) to TRACKER_LOG, default /tmp/jlaw-tracker.log.
import hashlib, html, io, json, os, re, sqlite3, sys, tempfile, zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data')
BASE = 'C:\\Users\\Developer\\workspace\\tikaImport\\io\\Rechtsprechung\\'
SPAN, END = "<span  style='background-color: yellow;'>", '</span>'
LOG = sys.argv[2] if len(sys.argv) > 2 else '/tmp/jlaw-tracker.log'


def load_books():
    books = []
    for name in sorted(os.listdir(os.path.join(DATA, 'books'))):
        with open(os.path.join(DATA, 'books', name), encoding='utf-8') as f:
            b = json.load(f)
        sections = []
        flatten(b['label'], b['parts'], [], sections)
        real = [s for s in sections if s['bookLabel']]
        for i, s in enumerate(real):
            s['previousNumber'] = real[i - 1]['number'] if i > 0 else ''
            s['nextNumber'] = real[i + 1]['number'] if i + 1 < len(real) else ''
        books.append({'_id': hashlib.md5(b['fileName'].encode()).hexdigest()[:24], 'label': b['label'],
                      'title': b['title'], 'fileName': b['fileName'], 'bookType': b['bookType'],
                      'isDownloaded': False, 'dummyBook': False, 'alternativeLabels': [],
                      'sections': sections, 'outlineUnits': [], 'ownTitle': '', 'lawShortCut': b['label']})
    return books


def flatten(label, parts, path, out):
    for p in parts:
        if 'parts' in p:  # outline unit: an entry with bookLabel "", then its contents
            out.append(section(p['number'], p['title'], '', path, [], ''))
            flatten(label, p['parts'], path + [p['number'] + ': ' + p['title']], out)
        else:
            links = []
            for l in p.get('links', []):
                start = p['content'].index(l['text'])
                links.append({'book': l['book'], 'number': l['number'], 'start': start, 'end': start + len(l['text'])})
            out.append(section(p['number'], p['title'], p['content'], path, links, label))


def section(number, title, content, path, links, label):
    return {'number': number, 'title': title, 'content': content, 'nextNumber': '', 'previousNumber': '',
            'outlineUnitPath': list(path), 'links': links, 'bookLabel': label}


def load_judgements():
    with open(os.path.join(DATA, 'judgements.json'), encoding='utf-8') as f:
        js = json.load(f)
    for j in js:
        src = j['source']
        if src == 'rii':
            j['pfad'] = BASE + 'Rechtsprechung-im-Internet\\target\\' + j['doknr'] + '.xml'
        elif src == 'eugh':
            j['pfad'] = BASE + 'EuGH\\target\\docid=' + j['docid'] + '.html'
        elif src == 'bayern':
            j['pfad'] = BASE + 'Bayern\\Entscheidungen-Bayern\\RTF\\' + j['doknr'] + '.RTF'
        else:
            j['pfad'] = BASE + 'NRW\\' + j['url'].replace('/', '\\')
        reasons = 'Entscheidungsgründe' if src == 'rii' and j['date'] > '2009-12-31' else 'Gründe'
        j['parts'] = [('Tenor', j['tenor']), ('Tatbestand', j['facts']), (reasons, j['reasons'])]
        j['volltext'] = '\n'.join([j['title']] + [t for h, ps in j['parts'] for t in [h] + ps])
        j['normen'] = ', '.join('§ %s %s' % (n, b) for b, n in j['norms'])
    return js


BOOKS, JUDGEMENTS = load_books(), load_judgements()


def simple(b):
    return {k: b[k] for k in ('_id', 'label', 'title', 'fileName', 'bookType', 'isDownloaded')}


def law(q):
    if 'filename' in q:
        found = [b for b in BOOKS if b['fileName'] == q['filename']]
    else:
        found = [b for b in BOOKS if b['label'].lower() == q.get('book', '').strip().lower()]
    if not found or 'paragraph' not in q:
        return found
    n = q['paragraph'].strip()
    hits = [s for s in found[0]['sections'] if s['bookLabel'] and s['number'] in (n, '§ ' + n)]
    return [{'_id': found[0]['_id'], 'sections': hits[:1]}] if hits else []


def database_zip():
    fd, tmp = tempfile.mkstemp(suffix='.sqlite3')
    os.close(fd)
    try:
        db = sqlite3.connect(tmp)
        db.executescript('''
            CREATE TABLE rechtsprechung (doknr TEXT PRIMARY KEY, gertyp TEXT, spruchkoerper TEXT, entsch_datum TEXT,
                                         aktenzeichen TEXT, doktyp TEXT, titelzeile TEXT, normen TEXT);
            CREATE TABLE normen (doknr TEXT, paragraph TEXT, gesetzbuch TEXT);
            CREATE TABLE leitsaetze (id INTEGER PRIMARY KEY, doknr TEXT, leitsatz TEXT);''')
        for j in JUDGEMENTS:
            db.execute('INSERT INTO rechtsprechung VALUES (?,?,?,?,?,?,?,?)', (j['doknr'], j['court'], j['chamber'],
                       j['date'], j['fileNumber'], j['type'], j['title'], j['normen']))
            db.executemany('INSERT INTO normen VALUES (?,?,?)', [(j['doknr'], n, b) for b, n in j['norms']])
            db.executemany('INSERT INTO leitsaetze (doknr, leitsatz) VALUES (?,?)', [(j['doknr'], s) for s in j['mainSentences']])
        db.commit()
        db.close()
        return zipped('judgementsDB.sqlite3', open(tmp, 'rb').read())
    finally:
        os.remove(tmp)


def zipped(name, data):
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, 'w', zipfile.ZIP_DEFLATED) as z:
        z.writestr(name, data)
    return buf.getvalue()


def search(q):
    terms = [t.lower() for t in re.findall(r'\w+', q)]
    docs, hl = [], {}
    for j in JUDGEMENTS:
        text, low = j['volltext'], j['volltext'].lower()
        if not terms or not all(t in low for t in terms):
            continue
        spans = sorted((m.start(), m.start() + len(t)) for t in terms for m in re.finditer(re.escape(t), low))
        merged = []
        for s, e in spans:
            if merged and s <= merged[-1][1]:
                merged[-1][1] = max(merged[-1][1], e)
            else:
                merged.append([s, e])
        snippets, shown = [], 0
        for s, e in merged:
            if s < shown or len(snippets) == 3:
                continue
            a, b = max(0, shown, s - 60), min(len(text), e + 60)
            out, pos = '', a
            for s2, e2 in merged:
                if s2 >= a and e2 <= b:
                    out += text[pos:s2] + SPAN + text[s2:e2] + END
                    pos = e2
            snippets.append((out + text[pos:b]).replace('\n', ' '))
            shown = b
        docs.append({'gericht': j['court'], 'volltext': text, 'aktenzeichen': j['fileNumber'],
                     'datum': j['date'] + 'T00:00:00Z', 'extract': '<br/>'.join(j['mainSentences']),
                     'pfad': j['pfad'], 'score': float(len(spans)), 'entscheidungstyp': j['type']})
        hl[j['pfad']] = {'volltext': snippets}
    docs.sort(key=lambda d: -d['score'])
    return {'response': {'numFound': len(docs), 'start': 0, 'docs': docs}, 'highlighting': hl}


def body_html(j):
    out = '<h1>%s, %s vom %s, %s</h1>\n<p>%s</p>\n' % tuple(html.escape(x) for x in (
        j['court'], j['type'], '.'.join(reversed(j['date'].split('-'))), j['fileNumber'], j['title']))
    for head, paras in j['parts']:
        out += '<h2>%s</h2>\n' % head + ''.join('<p>%s</p>\n' % html.escape(p) for p in paras)
    return out


def page_curia(j):
    return ('<html><head><title>CURIA - Dokumente</title></head><body>\n<div id="header">CURIA</div>\n'
            '<div id="document_content">\n%s</div>\n</body></html>' % body_html(j))


def page_bayern(j):
    return ('<html><head><title>%s</title></head><body>\n<div id="header">BAYERN.RECHT</div>\n<nav>'
            '<div class="navbar-header"><span class="sr-only">Navigation umschalten</span>Menü</div>\n'
            '<ul class="nav navbar-nav col-xs-8 col-sm-4 col-lg-3"><li>Gesetze</li><li>Rechtsprechung</li></ul></nav>\n'
            '<div id="navigation">Startseite &gt; Rechtsprechung</div>\n<div id="searchPanelDiv">Suche</div>\n'
            '<div id="doc-toolbar">Drucken | Zitieren</div>\n<div id="content">\n%s</div>\n'
            '<div class="row footer">Impressum | Datenschutz</div>\n</body></html>' % (html.escape(j['fileNumber']), body_html(j)))


def page_nrw(j):
    return ('<html><head><title>%s</title></head><body>\n<!-- Kopfbereich -->\n'
            '<a href="http://www.nrwe.de"><img src="/logo.gif" alt="NRWE"></a>\n'
            '<p class="screen">Druckversion anzeigen</p>\n<!-- Entscheidung -->\n%s'
            '<p class="screen">Zur&uuml;ck zur Trefferliste</p>\n</body></html>' % (html.escape(j['fileNumber']), body_html(j)))


def document_xml(j):
    reasons = 'entscheidungsgruende' if j['date'] > '2009-12-31' else 'gruende'
    esc = html.escape
    facts = ''.join('<dl class="RspDL">\n<dt><a name="rd_%d">%d</a></dt>\n<dd><p>%s</p></dd>\n</dl>\n' % (i, i, esc(p))
                    for i, p in enumerate(j['facts'], 1))
    return ('<?xml version="1.0" encoding="UTF-8"?>\n<dokument>\n<doknr>%s</doknr>\n<gertyp>%s</gertyp>\n'
            '<aktenzeichen>%s</aktenzeichen>\n<titelzeile>%s</titelzeile>\n<tenor>\n%s</tenor>\n'
            '<tatbestand>\n%s</tatbestand>\n<%s>\n%s</%s>\n</dokument>\n' % (
                esc(j['doknr']), esc(j['court']), esc(j['fileNumber']), esc(j['title']),
                ''.join('<p>%s</p>\n' % esc(p) for p in j['tenor']), facts, reasons,
                ''.join('<sup>%d</sup>\n<p>%s</p>\n' % (i, esc(p)) for i, p in enumerate(j['reasons'], len(j['facts']) + 1)),
                reasons)).encode('utf-8')


def route(host, path, q):
    """Returns (status, content type, body bytes)."""
    if host == 'appserver.example:3001':
        if path == '/law/list':
            return 200, 'application/json', [simple(b) for b in BOOKS]
        if path == '/law':
            return 200, 'application/json', law(q)
    elif host == 'downloads.example' and path == '/xmlDB/rechtsprechung.zip':
        return 200, 'application/zip', database_zip()
    elif host == 'judgements.example' and path == '/proxy.php':
        return 200, 'application/json', search(q.get('q', ''))
    elif host == 'tracker.example' and path == '/tracker.php':
        line = json.dumps(q, ensure_ascii=False, sort_keys=True)
        print(line, flush=True)
        with open(LOG, 'a', encoding='utf-8') as f:
            f.write(line + '\n')
        return 200, 'text/plain', b'OK'
    for j in JUDGEMENTS:
        if (host == 'curia.europa.eu' and path == '/juris/document/document_print.jsf' and j['source'] == 'eugh'
                and q.get('docid') == j['docid']):
            return 200, 'text/html', page_curia(j)
        if host == 'www.gesetze-bayern.de' and j['source'] == 'bayern' and path == '/Content/Document/' + j['doknr']:
            return 200, 'text/html', page_bayern(j)
        if j['source'] == 'nrw' and host + path == j['url']:
            return 200, 'text/html', page_nrw(j)
        if (host == 'www.rechtsprechung-im-internet.de' and j['source'] == 'rii'
                and path == '/jportal/docs/bsjrs/jb-%s.zip' % j['doknr']):
            return 200, 'application/zip', zipped(j['doknr'] + '.xml', document_xml(j))
    return 404, 'text/plain', b'Not Found'


class Handler(BaseHTTPRequestHandler):
    def parse_request(self):
        # Java sends unencoded URLs; keep a request line with spaces in its target parseable.
        words = str(self.raw_requestline, 'iso-8859-1').split()
        if len(words) > 3 and words[-1].startswith('HTTP/'):
            self.raw_requestline = ' '.join([words[0], '%20'.join(words[1:-1]), words[-1]]).encode('iso-8859-1') + b'\r\n'
        return super().parse_request()

    def do_GET(self):
        target = self.path.encode('iso-8859-1').decode('utf-8', 'replace')
        url = urlsplit(target if '://' in target else 'http://' + self.headers.get('Host', '') + target)
        host = url.netloc.lower()
        host = host[:-3] if host.endswith(':80') else host
        q = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        status, ctype, body = route(host, url.path, q)
        if not isinstance(body, bytes):
            body = (json.dumps(body, ensure_ascii=False) if ctype == 'application/json' else body).encode('utf-8')
            ctype += '; charset=utf-8'
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == '__main__':
    port = int(sys.argv[1])
    server = ThreadingHTTPServer(('127.0.0.1', port), Handler)
    server.daemon_threads = True
    print('stub server listening on 127.0.0.1:%d' % port, flush=True)
    server.serve_forever()
