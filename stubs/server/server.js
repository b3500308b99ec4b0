// Stand-in for the app's servers, none of which can be had here: the user centre (SMS codes,
// OAuth2 authorize, sign-in with a session cookie, sign-up), the app host (H5 version and www.zip)
// and the IM server (socket.io 2.5, the server side of socket.io-client 1.0.2, plus its HTTP API).
// All state (users, codes, sessions, IM users) is kept in memory and lost on exit.
// Run: cd stubs/server && npm ci && node server.js
// Env: PORT (default 8090), HOST (default 127.0.0.1), COOKIE_NAME (default VALLARIO_SESSION),
//      WEB_VERSION (default 1.0.0).
'use strict';
const http = require('http');
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');
const AdmZip = require('adm-zip');

const PORT = Number(process.env.PORT) || 8090;
const HOST = process.env.HOST || '127.0.0.1';
const COOKIE_NAME = process.env.COOKIE_NAME || 'VALLARIO_SESSION';
const WEB_VERSION = process.env.WEB_VERSION || '1.0.0';
const CODE_TTL = 10 * 60 * 1000;
const SESSION_AGE = 604800;

const users = new Map(); // phone -> {phone, username, password (MD5 hex), realname}
const codes = new Map(); // phone -> {code, exp}
const demoCodes = new Map(); // code -> exp
const sessions = new Map(); // token -> {phone, exp}
const imUsers = new Map(); // project + '/' + userId -> IM user

// www.zip, made once from the project's own H5 folder, with "www/" as its top folder
const wwwDir = path.join(__dirname, '..', '..', 'src', 'main', 'web', 'www');
const zip = new AdmZip();
zip.addFile('www/', Buffer.alloc(0));
if (fs.existsSync(wwwDir)) zip.addLocalFolder(wwwDir, 'www');
else console.warn('no ' + wwwDir + ': www.zip holds only www/');
const wwwZip = zip.toBuffer();

const now = () => Date.now();
const isPhone = (p) => /^\d{11}$/.test(p || '');
const isMd5 = (p) => /^[0-9a-f]{32}$/i.test(p || '');
const sixDigits = () => crypto.randomInt(100000, 1000000);

function json(res, status, body, headers) {
  const buf = Buffer.from(JSON.stringify(body));
  res.writeHead(status, Object.assign({ 'Content-Type': 'application/json; charset=utf-8', 'Content-Length': buf.length }, headers));
  res.end(buf);
}
const result = (res, code, msg, data, headers) => json(res, 200, { code, msg, data: data || {} }, headers);

function codeValid(phone, verify) {
  const c = codes.get(phone);
  if (c && c.exp > now() && String(c.code) === verify) return true;
  const exp = demoCodes.get(verify);
  return exp !== undefined && exp > now();
}

function readBody(req) {
  return new Promise((resolve, reject) => {
    const chunks = [];
    let size = 0;
    req.on('data', (c) => { size += c.length; if (size > 1e6) req.destroy(); else chunks.push(c); });
    req.on('end', () => resolve(new URLSearchParams(Buffer.concat(chunks).toString('utf8'))));
    req.on('error', reject);
  });
}

function sendZip(req, res) {
  const len = wwwZip.length;
  const headers = { 'Content-Type': 'application/zip', 'Accept-Ranges': 'bytes' };
  const m = /^bytes=(\d+)-(\d*)$/.exec(req.headers.range || '');
  if (!m) { res.writeHead(200, Object.assign(headers, { 'Content-Length': len })); return res.end(wwwZip); }
  const start = Number(m[1]);
  const end = m[2] ? Math.min(Number(m[2]), len - 1) : len - 1;
  if (start >= len || end < start) {
    res.writeHead(416, Object.assign(headers, { 'Content-Range': 'bytes */' + len, 'Content-Length': 0 }));
    return res.end();
  }
  res.writeHead(206, Object.assign(headers, { 'Content-Range': `bytes ${start}-${end}/${len}`, 'Content-Length': end - start + 1 }));
  res.end(wwwZip.subarray(start, end + 1));
}

const routes = {
  'GET /sms/getverifycode'(q, res) {
    const phone = q.get('phone'), action = q.get('action');
    if (!q.get('appid')) return result(res, 1, '缺少appid');
    if (!isPhone(phone)) return result(res, 1, '手机号格式不正确');
    if (action !== 'SignUp' && action !== 'SignIn') return result(res, 1, 'action无效');
    if (action === 'SignIn' && !users.has(phone)) return result(res, 2, '该手机号未注册');
    if (action === 'SignUp' && users.has(phone)) return result(res, 1, '该手机号已注册');
    const code = sixDigits();
    codes.set(phone, { code, exp: now() + CODE_TTL });
    console.log(`[sms] ${action} code for ${phone}: ${code}`);
    result(res, 0, '验证码已发送');
  },
  'GET /sms/getsmscode'(q, res) {
    for (const [c, exp] of demoCodes) if (exp <= now()) demoCodes.delete(c);
    const verify = sixDigits();
    demoCodes.set(String(verify), now() + CODE_TTL);
    result(res, 0, '获取成功', { verify });
  },
  'GET /oauth2/authorize'(q, res) {
    if (!q.get('client_id') || !q.get('redirect_uri')) return result(res, 1, '缺少client_id或redirect_uri');
    if (q.has('response_type') && q.get('response_type') !== 'code') return result(res, 1, 'response_type无效');
    const state = q.get('state') || crypto.randomBytes(8).toString('hex');
    const s = encodeURIComponent(state);
    result(res, 0, 'ok', { login_url: '/sign/in?state=' + s, jump: '/oauth2/callback?state=' + s });
  },
  async 'POST /sign/in'(q, res, req) {
    const f = await readBody(req);
    const account = f.get('account') || '';
    let user;
    if (f.get('password')) {
      user = [...users.values()].find((u) => u.username && u.username === account);
      if (!user || user.password.toLowerCase() !== f.get('password').toLowerCase()) return result(res, 1, '账号或密码错误');
    } else if (f.get('verify')) {
      user = users.get(account);
      if (!user) return result(res, 2, '该手机号未注册');
      if (!codeValid(account, f.get('verify'))) return result(res, 1, '验证码错误或已过期');
    } else return result(res, 1, '请输入账号密码或手机验证码');
    const token = crypto.randomBytes(24).toString('hex');
    sessions.set(token, { phone: user.phone, exp: now() + SESSION_AGE * 1000 });
    const cookie = `${COOKIE_NAME}=${token}; Max-Age=${SESSION_AGE}; Path=/`;
    result(res, 0, '登录成功', { jump: f.get('jump') || '' }, { 'Set-Cookie': cookie });
  },
  async 'POST /sign/up'(q, res, req) {
    const f = await readBody(req);
    const phone = f.get('phone'), username = f.get('username'), password = f.get('password');
    const realname = (f.get('realname') || '').trim();
    if (!isPhone(phone)) return result(res, 1, '手机号格式不正确');
    if (!codeValid(phone, f.get('verify') || '')) return result(res, 1, '验证码错误或已过期');
    if (users.has(phone)) return result(res, 1, '该手机号已注册');
    if (username && [...users.values()].some((u) => u.username === username)) return result(res, 1, '用户名已被占用');
    if (username && !isMd5(password)) return result(res, 1, '密码格式不正确');
    if (!realname) return result(res, 1, '请输入真实姓名');
    users.set(phone, { phone, username: username || null, password: username ? password : null, realname });
    result(res, 0, '注册成功', { phone, username: username || null, realname });
  },
  'GET /app/web/version'(q, res) { json(res, 200, { version: WEB_VERSION }); },
  async 'POST /api/user/regist'(q, res, req) {
    const f = await readBody(req);
    const userId = f.get('userId'), project = f.get('project');
    if (!userId || !project) return result(res, 1, '缺少userId或project');
    const u = { userId, project, userName: f.get('userName') || '', userHeadImage: f.get('userHeadImage') || '',
      userType: f.get('userType') || '', token: f.get('token') || '' };
    imUsers.set(project + '/' + userId, u);
    result(res, 0, '注册成功', { userId, project, userName: u.userName });
  },
};

const server = http.createServer(async (req, res) => {
  const url = new URL(req.url, 'http://localhost');
  try {
    const route = routes[`${req.method} ${url.pathname}`];
    if (route) return await route(url.searchParams, res, req);
    if (req.method === 'GET' && url.pathname === `/app/web/${WEB_VERSION}/www.zip`) return sendZip(req, res);
    json(res, 404, { code: 1, msg: '接口不存在', data: {} });
  } catch (e) {
    console.error(e);
    if (!res.headersSent) json(res, 500, { code: 1, msg: '服务器错误', data: {} });
  }
});

// IM: rooms 'u:<userId>' and 'p:<project>'; replies are JSON strings
const io = require('socket.io')(server, { serveClient: false });
const reply = (code, msg, data) => JSON.stringify({ code, msg, data: data || {} });
const members = (room) => Object.keys((io.sockets.adapter.rooms[room] || {}).sockets || {});
const asObject = (d) => { if (typeof d !== 'string') return d || {}; try { return JSON.parse(d); } catch (e) { return {}; } };

io.on('connection', (socket) => {
  socket.on('regist', (data, ack) => {
    const o = asObject(data);
    const done = typeof ack === 'function' ? ack : () => {};
    if (!o.userId) return done(reply(1, '注册失败：缺少userId'));
    if (socket.userId) { socket.leave('u:' + socket.userId); if (socket.project) socket.leave('p:' + socket.project); }
    socket.userId = String(o.userId);
    socket.project = o.project ? String(o.project) : '';
    socket.join('u:' + socket.userId);
    if (socket.project) socket.join('p:' + socket.project);
    done(reply(0, '注册成功', { userId: socket.userId, project: socket.project }));
  });

  socket.on('c:send', (data, ack) => {
    const o = asObject(data);
    const done = typeof ack === 'function' ? ack : () => {};
    if (!socket.userId) return done(reply(1, '发送失败：请先注册'));
    let kind, ids;
    if (o.targetIds) {
      kind = 'notice';
      ids = String(o.targetIds).split(',').map((t) => t.trim()).filter(Boolean).flatMap((t) => members('u:' + t));
    } else if (o.ftype || o.type === 'chat') {
      if (!o.targetId) return done(reply(1, '发送失败：缺少targetId'));
      kind = o.ftype ? 'friend' : 'chat';
      ids = members('u:' + o.targetId);
    } else if (o.type === 'room') {
      if (!socket.project) return done(reply(1, '发送失败：未加入项目'));
      kind = 'room';
      ids = members('p:' + socket.project).filter((id) => id !== socket.id);
    } else return done(reply(1, '发送失败：未知消息类型'));
    const payload = JSON.stringify(Object.assign({}, o, { from: socket.userId }));
    const targets = [...new Set(ids)].map((id) => io.sockets.connected[id]).filter(Boolean);
    targets.forEach((s) => s.emit('s:send', kind, payload));
    done(reply(0, `发送成功，送达${targets.length}个连接`, { type: kind, delivered: targets.length }));
  });
});

server.listen(PORT, HOST, () => console.log(`stub server on http://${HOST}:${PORT} (web ${WEB_VERSION}, ${wwwZip.length} bytes zip)`));
