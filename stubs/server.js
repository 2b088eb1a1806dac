// Stand-in for the quotes/jokes backend, which can't be had here: serves every path of the
// Retrofit interface com.lorvator.quote.io.API from a JSON file of categories, items, quotes and
// payments, kept in memory. Purchases answer unpaid (402), as a billing service's stand-in would.
// Run: node stubs/server.js DATA_FILE PORT (it listens on 127.0.0.1 only).
const http = require('http');
const [file, port] = process.argv.slice(2);
const data = JSON.parse(require('fs').readFileSync(file, 'utf8'));
data.app_rates = [];

// Highest first by the named field; rating is likes less dislikes, as the app stores it.
function value(entry, order) {
  return order === 'rating' ? entry.likes_count - entry.dislikes_count : entry[order];
}

function page(list, query) {
  const order = query.get('order');
  if (order) list = [...list].sort((a, b) => (value(b, order) > value(a, order)) - (value(b, order) < value(a, order)));
  const per = Number(query.get('per')) || list.length;
  const number = Number(query.get('page')) || 1;
  return list.slice((number - 1) * per, number * per);
}

// Sets the current user's like or dislike of an entry, keeping the counts in step.
function vote(entry, kind, on) {
  const flag = kind + 'd_by_current_user', count = kind + 's_count';
  if (Boolean(entry[flag]) !== on) {
    entry[flag] = on;
    entry[count] += on ? 1 : -1;
  }
}

const votes = {
  like: entry => { vote(entry, 'dislike', false); vote(entry, 'like', true); },
  dislike: entry => { vote(entry, 'like', false); vote(entry, 'dislike', true); },
  unlike: entry => vote(entry, 'like', false),
};

const verbs = {items: ['like', 'dislike'], quotes: ['like', 'unlike']};

function answer(method, path, query, body) {
  let m;
  if (method === 'GET' && ['/categories', '/items', '/quotes', '/payments'].includes(path)) {
    return [200, page(data[path.slice(1)], query)];
  }
  if (method === 'GET' && (m = path.match(/^\/categories\/(\d+)\/(items|quotes)$/))) {
    if (!data.categories.some(c => c.id === Number(m[1]))) return [404, {error: 'no such category'}];
    return [200, page(data[m[2]].filter(entry => entry.category_id === Number(m[1])), query)];
  }
  if (method === 'POST' && (m = path.match(/^\/(items|quotes)\/(\d+)\/(\w+)$/)) && verbs[m[1]].includes(m[3])) {
    const entry = data[m[1]].find(e => e.id === Number(m[2]));
    if (!entry) return [404, {error: 'no such ' + m[1].slice(0, -1)}];
    votes[m[3]](entry);
    return [200, entry];
  }
  if (method === 'POST' && path === '/app_rates') {
    const comment = JSON.parse(body);
    data.app_rates.push(comment);
    return [201, comment];
  }
  if (method === 'POST' && (m = path.match(/^\/payments\/(\d+)$/))) {
    if (!data.payments.some(p => p.id === Number(m[1]))) return [404, {error: 'no such payment'}];
    return [402, {error: 'payment required'}];
  }
  return [404, {error: 'not found'}];
}

http.createServer((request, response) => {
  let body = '';
  request.on('data', chunk => body += chunk);
  request.on('end', () => {
    const url = new URL(request.url, 'http://127.0.0.1');
    let [status, result] = [400, {error: 'bad request'}];
    try {
      [status, result] = answer(request.method, url.pathname, url.searchParams, body);
    } catch (e) {}
    console.log(request.method, request.url, status);
    response.writeHead(status, {'Content-Type': 'application/json'});
    response.end(JSON.stringify(result));
  });
}).listen(Number(port), '127.0.0.1');
