// Stand-in for the app's API server (not the real service): a small working replacement that keeps
// its data in memory. The app reaches it through the `dalrador.api.url` setting (see README).
// Run: node stubs/server/server.js [port]   (port 0 picks a free one; the port is printed)
// Each file in routes/ exports function (api, db) that registers the endpoints of one area.
const http = require('http');
const fs = require('fs');
const path = require('path');
const querystring = require('querystring');
const db = require('./db');

const routes = [];
const api = {};
['get', 'post', 'put', 'patch', 'delete'].forEach(method => {
  api[method] = (pattern, handler) => {
    const names = [];
    const regex = new RegExp('^' + pattern.replace(/\/$/, '').replace(/:(\w+)/g, (m, n) => {
      names.push(n);
      return '([^/]+)';
    }) + '/?$');
    routes.push({ method: method.toUpperCase(), regex, names, handler });
  };
});
// Sends a JSON error in the shape the app's error responses read.
api.error = (status, message, extra) => ({ status, body: Object.assign({ error: message, message }, extra || {}) });
// Pages a list as the app's paged responses read it: `limit` items (defaultLimit, else 20) per page.
api.page = (items, query, defaultLimit) => {
  const limit = Math.max(1, Number(query.limit) || defaultLimit || 20);
  const pageNo = Math.max(1, Number(query.page) || 1);
  return {
    data: items.slice((pageNo - 1) * limit, pageNo * limit),
    paginator: { num_pages: Math.max(1, Math.ceil(items.length / limit)), count: items.length },
  };
};
// The membership a request acts under: the X-Membership-Id header when it is one of the account's,
// else the account's default membership.
api.actingMembership = req => {
  if (!req.user) return null;
  const own = db.memberships.filter(m => m.accountId === req.user.id);
  const headerId = Number(req.headers['x-membership-id']);
  return own.find(m => m.id === headerId) || own.find(m => m.isDefault) || own[0] || null;
};

fs.readdirSync(path.join(__dirname, 'routes')).sort().forEach(f => require('./routes/' + f)(api, db));

function parseBody(req, raw) {
  const type = req.headers['content-type'] || '';
  if (!raw) return {};
  if (type.includes('application/json')) {
    try { return JSON.parse(raw); } catch (e) { return {}; }
  }
  if (type.includes('multipart/form-data')) {
    const boundary = type.split('boundary=')[1];
    const fields = {};
    raw.toString('latin1').split('--' + boundary).forEach(part => {
      const m = part.match(/name="([^"]+)"(?:; filename="([^"]*)")?[\s\S]*?\r\n\r\n([\s\S]*)\r\n$/);
      if (m) fields[m[1]] = m[2] !== undefined ? { filename: m[2], size: m[3].length, data: Buffer.from(m[3], 'latin1') } : m[3];
    });
    return fields;
  }
  return querystring.parse(raw.toString());
}

const server = http.createServer((req, res) => {
  const chunks = [];
  req.on('data', c => chunks.push(c));
  req.on('end', () => {
    const url = new URL(req.url, 'http://stub');
    // The app's URLs carry an API version prefix such as /v3.1.0; routes are written without it.
    const pathname = url.pathname.replace(/^\/v[\d.]+/, '');
    const query = {};
    url.searchParams.forEach((v, k) => {
      query[k] = k in query ? [].concat(query[k], v) : v;
    });
    const body = parseBody(req, Buffer.concat(chunks));
    const token = (req.headers.authorization || '').replace(/^Bearer /, '');
    const user = db.accountForToken(token);
    let result = { status: 404, body: { error: 'not found', message: 'No endpoint ' + req.method + ' ' + pathname } };
    for (const route of routes) {
      const m = route.method === req.method && pathname.match(route.regex);
      if (!m) continue;
      const params = {};
      route.names.forEach((n, i) => { params[n] = decodeURIComponent(m[i + 1]); });
      try {
        const out = route.handler({ method: req.method, path: pathname, params, query, body, headers: req.headers, user, token });
        result = out && out.status !== undefined && out.body !== undefined ? out : { status: 200, body: out === undefined ? {} : out };
      } catch (e) {
        result = { status: 500, body: { error: String(e), message: String(e) } };
      }
      break;
    }
    if (process.env.STUB_LOG) console.error(req.method, url.pathname, '->', result.status);
    // A route that returns a Buffer body (with its contentType) answers those raw bytes.
    res.writeHead(result.status, { 'Content-Type': result.contentType || 'application/json' });
    res.end(typeof result.body === 'string' || Buffer.isBuffer(result.body) ? result.body : JSON.stringify(result.body));
  });
});
if (fs.existsSync(path.join(__dirname, 'sockets.js'))) require('./sockets')(server, db);

server.listen(Number(process.argv[2] || process.env.PORT || 8080), '127.0.0.1', () => {
  console.log('stub server listening on ' + server.address().port);
});
