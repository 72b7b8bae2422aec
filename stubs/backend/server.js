// Stand-in for the driver app's backend server, for local runs and tests only.
// HTTP API + socket.io on one port, all state in memory (optionally seeded from a JSON file).
// Usage: node stubs/backend/server.js [--port N] [seed.json]
'use strict';

const http = require('http');
const fs = require('fs');
const crypto = require('crypto');
const { Server } = require('socket.io');

// ---------- state ----------
const drivers = new Map();   // email -> driver
const sessions = new Map();  // token -> { email, devId }
const bookings = new Map();  // bid -> booking
const objects = new Map();   // storage key ("bucket/key...") -> { type, body, at }
const generalMessages = [];  // socket messages naming no known booking
let nextDriverId = 1;
let nextBid = 1001;
let io = null;

const STATUS_TEXT = { 2: 'Accepted', 5: 'Cancelled', 6: 'On the way', 7: 'Arrived', 8: 'Picked up', 9: 'Completed' };
const OPEN = (b) => b.statCode !== '5' && b.statCode !== '9';
const str = (v, d = '') => (v === undefined || v === null ? d : String(v));

function gmt(d = new Date()) {
  return d.toISOString().replace('T', ' ').slice(0, 19);
}

function addDriver(o) {
  const email = str(o.email).trim().toLowerCase();
  if (!email || !str(o.password)) throw new Error('email and password are required');
  if (drivers.has(email)) throw new Error('driver already exists: ' + email);
  const d = {
    id: str(nextDriverId++), email, password: str(o.password),
    fname: str(o.fname), lname: str(o.lname), mobile: str(o.mobile),
    carId: str(o.carId), profilePic: str(o.profilePic),
    cityid: str(o.cityid, '1'), carType: str(o.carType, '1'), vehTypeId: str(o.vehTypeId, '1'),
    vehMake: str(o.vehMake), vehicleType: str(o.vehicleType), seatCapacity: str(o.seatCapacity),
    vehicleInsuranceNum: str(o.vehicleInsuranceNum), licPlateNum: str(o.licPlateNum),
    vehicleInsuranceExp: str(o.vehicleInsuranceExp),
    status: '4', lat: null, lng: null, positionAt: null, lastProvider: null,
    socketId: null, createdAt: gmt(),
  };
  drivers.set(email, d);
  return d;
}

function addBooking(o) {
  const driver = drivers.get(str(o.driver).trim().toLowerCase());
  if (!driver) throw new Error('unknown driver: ' + str(o.driver));
  const c = o.customer || {};
  const p = o.pickup || {};
  if (!str(c.email)) throw new Error('customer.email is required');
  if (!Array.isArray(o.shipments) || o.shipments.length === 0) throw new Error('shipments must be a non-empty array');
  const bid = str(nextBid++);
  const b = {
    bid, driver: driver.email,
    apptDt: str(o.apptDt) || gmt(),
    fname: str(c.name), email: str(c.email), phone: str(c.phone),
    addrLine1: str(p.address), apptLat: str(p.lat, '0'), apptLong: str(p.lng, '0'),
    additional_info: str(o.additional_info),
    statCode: '2', status: STATUS_TEXT[2],
    passanger_chn: 'passenger_' + bid,
    createdAt: gmt(), completedAt: null, cancelType: null,
    messages: [],
    shipments: o.shipments.map((s, i) => ({
      subid: str(i + 1), name: str(s.name), mobile: str(s.mobile), email: str(s.email),
      address: str(s.address), flat_number: str(s.flat_number),
      location: { lat: Number(s.lat) || 0, log: Number(s.lng) || 0 },
      weight: str(s.weight, '0'), quantity: str(s.quantity, '1'), photo: str(s.photo),
      status: '', fare: str(s.fare, '0'),
      droppedAt: null, completedAt: null, completedMs: null, delivery: {},
    })),
  };
  bookings.set(bid, b);
  return b;
}

function setStat(b, code) {
  b.statCode = str(code);
  b.status = STATUS_TEXT[code] || b.status;
}

// ---------- API ----------
const ok = (num, msg, extra) => Object.assign({ errFlag: '0', errNum: str(num), errMsg: msg }, extra || {});
const fail = (num, msg, extra) => Object.assign({ errFlag: '1', errNum: str(num), errMsg: msg }, extra || {});

function session(f) {
  const s = sessions.get(str(f.ent_sess_token));
  if (!s || s.devId !== str(f.ent_dev_id) || !drivers.has(s.email)) return null;
  return drivers.get(s.email);
}

function findBooking(driver, f) {
  if (str(f.ent_appnt_id)) {
    const b = bookings.get(str(f.ent_appnt_id));
    return b && b.driver === driver.email ? b : null;
  }
  const email = str(f.ent_pas_email).toLowerCase();
  for (const b of bookings.values()) {
    if (b.driver === driver.email && OPEN(b) && b.apptDt === str(f.ent_appnt_dt) && b.email.toLowerCase() === email) return b;
  }
  return null;
}

function apptView(b) {
  return {
    bid: b.bid, apptDt: b.apptDt, apntTime: b.apptDt.slice(11, 16),
    fname: b.fname, email: b.email, phone: b.phone, addrLine1: b.addrLine1,
    apptLat: b.apptLat, apptLong: b.apptLong, additional_info: b.additional_info,
    statCode: b.statCode, status: b.status, passanger_chn: b.passanger_chn,
    shipment: b.shipments.map((s) => ({
      subid: s.subid, name: s.name, mobile: s.mobile, email: s.email, address: s.address,
      flat_number: s.flat_number, location: s.location, weight: s.weight, quantity: s.quantity,
      photo: s.photo, status: s.status, fare: s.fare,
    })),
  };
}

function earnings(driver) {
  const now = new Date();
  const dayStart = Date.UTC(now.getUTCFullYear(), now.getUTCMonth(), now.getUTCDate());
  const weekStart = dayStart - ((now.getUTCDay() + 6) % 7) * 86400000; // Monday 00:00 GMT
  const monthStart = Date.UTC(now.getUTCFullYear(), now.getUTCMonth(), 1);
  const e = { todayAmt: 0, weekAmt: 0, monthAmt: 0, totalAmt: 0, lastBilledAmt: 0, completed: 0 };
  let last = -1;
  for (const b of bookings.values()) {
    if (b.driver !== driver.email) continue;
    if (b.statCode === '9') e.completed++;
    for (const s of b.shipments) {
      if (s.completedMs === null) continue;
      const fare = Number(s.fare) || 0;
      e.totalAmt += fare;
      if (s.completedMs >= monthStart) e.monthAmt += fare;
      if (s.completedMs >= weekStart) e.weekAmt += fare;
      if (s.completedMs >= dayStart) e.todayAmt += fare;
      if (s.completedMs >= last) { last = s.completedMs; e.lastBilledAmt = fare; }
    }
  }
  return e;
}

const handlers = {
  masterSignup1(f) {
    const email = str(f.ent_email).trim().toLowerCase();
    if (!email || !str(f.ent_password)) return fail(1, 'E-mail and password are required');
    if (drivers.has(email)) return fail(2, 'This e-mail is already registered');
    addDriver({
      email, password: f.ent_password, fname: f.ent_first_name, lname: f.ent_last_name,
      mobile: f.ent_mobile, profilePic: f.ent_profile_pic,
    });
    return ok(0, 'Signup successful, you can log in now');
  },

  masterLogin(f) {
    const d = drivers.get(str(f.ent_email).trim().toLowerCase());
    if (!d) return fail(8, 'This e-mail is not registered');
    if (d.password !== str(f.ent_password)) return fail(10, 'Wrong password');
    if (!str(f.ent_car_id).trim()) return fail(11, 'Car id is required');
    const devId = str(f.ent_dev_id);
    for (const [t, s] of sessions) if (s.email === d.email && s.devId === devId) sessions.delete(t);
    const token = crypto.randomBytes(16).toString('hex');
    sessions.set(token, { email: d.email, devId });
    d.carId = str(f.ent_car_id).trim();
    d.status = '3'; // the app holds a signed-in driver on duty
    if (str(f.ent_lat) && str(f.ent_long)) {
      d.lat = Number(f.ent_lat); d.lng = Number(f.ent_long); d.positionAt = gmt();
    }
    return ok(9, 'Login successful', {
      data: {
        token, email: d.email, fname: d.fname, lname: d.lname, profilePic: d.profilePic,
        cityid: d.cityid, carType: d.carType, phone: d.mobile, driverid: d.id,
        listner: 'driver_listener_' + d.id, susbChn: 'driver_' + d.id, chn: 'server_channel',
        vehTypeId: d.vehTypeId,
      },
      presenseChn: 'driver_presence',
    });
  },

  forgotPassword(f) {
    if (!drivers.has(str(f.ent_email).trim().toLowerCase())) return fail(1, 'This e-mail is not registered');
    return ok(0, 'A link to reset your password has been sent to your e-mail');
  },

  updateMasterStatus(f, d) {
    const st = str(f.ent_status);
    if (st !== '3' && st !== '4') return fail(1, 'ent_status must be 3 or 4');
    d.status = st;
    return ok(69, 'Status updated');
  },

  getMasterStatus(f, d) {
    return ok(114, 'Status', { status: d.status });
  },

  getMasterAppointments(f, d) {
    const appt = [...bookings.values()].filter((b) => b.driver === d.email && OPEN(b)).map(apptView);
    if (appt.length === 0) return ok(30, 'No appointments', { appointments: [] });
    // one group per day of the appointments
    const days = [...new Set(appt.map((a) => a.apptDt.slice(0, 10)))];
    return ok(31, 'Appointments', { appointments: days.map((day) => ({ appt: appt.filter((a) => a.apptDt.startsWith(day)) })) });
  },

  updateApptStatus(f, d) {
    const r = str(f.ent_response);
    if (!['6', '7', '8'].includes(r)) return fail(1, 'ent_response must be 6, 7 or 8');
    const b = findBooking(d, f);
    if (!b || !OPEN(b)) return fail(3, 'Booking not found');
    setStat(b, r);
    return ok(57, 'Booking status updated');
  },

  abortJourney(f, d) {
    const b = findBooking(d, f);
    if (!b || !OPEN(b)) return fail(3, 'Booking not found');
    setStat(b, 5);
    b.cancelType = str(f.ent_cancel_type);
    return ok(0, 'Booking cancelled');
  },

  updateApptStatusForShipment(f, d) {
    const r = str(f.ent_response);
    if (r !== '21' && r !== '22') return fail(1, 'ent_response must be 21 or 22');
    const b = bookings.get(str(f.ent_appnt_id));
    if (!b || b.driver !== d.email || !OPEN(b)) return fail(3, 'Booking not found');
    const s = b.shipments.find((x) => x.subid === str(f.ent_sub_id));
    if (!s) return fail(4, 'Shipment not found');
    for (const [k, v] of Object.entries(f)) {
      if (k !== 'ent_sess_token' && k !== 'ent_dev_id') s.delivery[k] = v;
    }
    s.status = r;
    if (r === '21') s.droppedAt = gmt();
    if (r === '22' && s.completedMs === null) { s.completedMs = Date.now(); s.completedAt = gmt(); }
    if (b.shipments.every((x) => x.status === '22')) { setStat(b, 9); b.completedAt = gmt(); }
    return ok(0, 'Shipment status updated', { data: { amount: s.fare } });
  },

  getMasterProfile(f, d) {
    const e = earnings(d);
    return ok(21, 'Profile', {
      data: {
        fName: d.fname, lName: d.lname, mobile: d.mobile, vehMake: d.vehMake, vehicleType: d.vehicleType,
        seatCapacity: d.seatCapacity, vehicleInsuranceNum: d.vehicleInsuranceNum, licPlateNum: d.licPlateNum,
        vehicleInsuranceExp: d.vehicleInsuranceExp, avgRate: '0', totRats: str(e.completed),
        lastBilledAmt: e.lastBilledAmt, todayAmt: e.todayAmt, email: d.email, totalAmt: e.totalAmt,
        monthAmt: e.monthAmt, weekAmt: e.weekAmt,
        pPic: d.profilePic ? d.profilePic.split('?')[0].split('/').pop() : '',
      },
    });
  },
};
const PUBLIC = new Set(['masterSignup1', 'masterLogin', 'forgotPassword']);

// ---------- admin views ----------
function driverView(d) {
  const { password, socketId, ...rest } = d;
  return Object.assign(rest, { socketConnected: !!(socketId && io && io.sockets.sockets.get(socketId)) });
}
function bookingView(b) {
  return JSON.parse(JSON.stringify(b, (k, v) => (k === 'completedMs' ? undefined : v)));
}

// ---------- HTTP ----------
function send(res, code, body, type) {
  const isBuf = Buffer.isBuffer(body);
  const data = isBuf || typeof body === 'string' ? body : JSON.stringify(body);
  res.writeHead(code, { 'Content-Type': type || 'application/json; charset=utf-8', 'Content-Length': Buffer.byteLength(data) });
  res.end(data);
}

function readBody(req) {
  return new Promise((resolve, reject) => {
    const chunks = [];
    let size = 0;
    req.on('data', (c) => {
      size += c.length;
      if (size > 25 * 1024 * 1024) { reject(new Error('body too large')); req.destroy(); return; }
      chunks.push(c);
    });
    req.on('end', () => resolve(Buffer.concat(chunks)));
    req.on('error', reject);
  });
}

function parseFields(req, body, query) {
  const f = Object.fromEntries(query);
  const type = str(req.headers['content-type']);
  if (type.includes('application/json')) {
    try { Object.assign(f, JSON.parse(body.toString('utf8') || '{}')); } catch (e) { /* ignore */ }
  } else if (body.length) {
    Object.assign(f, Object.fromEntries(new URLSearchParams(body.toString('utf8'))));
  }
  return f;
}

const page = (title) => `<!DOCTYPE html><html><head><meta charset="utf-8"><title>${title}</title></head>` +
  `<body><h1>${title}</h1><p>Placeholder text served by the local test backend.</p></body></html>`;
const PAGES = {
  '/app/TOS_Driver.html': page('Driver Terms of Service'),
  '/driver/TOS_Driver.html': page('Driver Terms of Service'),
  '/app/PrivacyPolicy.html': page('Privacy Policy'),
};

function safeDecode(p) {
  try { return decodeURIComponent(p); } catch (e) { return p; }
}

async function handle(req, res) {
  const url = new URL(req.url, 'http://127.0.0.1');
  const path = url.pathname;
  let body;
  try { body = await readBody(req); } catch (e) { return send(res, 413, { error: e.message }); }

  const api = path.match(/^\/(?:app|Mjek|api)\/services\.php\/([A-Za-z0-9_]+)\/?$/);
  if (api) {
    const h = handlers[api[1]];
    if (!h) return send(res, 404, fail(404, 'Unknown call: ' + api[1]));
    const f = parseFields(req, body, url.searchParams);
    let driver = null;
    if (!PUBLIC.has(api[1])) {
      driver = session(f);
      if (!driver) return send(res, 200, fail(6, 'Session expired, please log in again'));
    }
    return send(res, 200, h(f, driver));
  }

  if (path.startsWith('/admin/')) {
    if (req.method === 'GET' && path === '/admin/state') {
      return send(res, 200, {
        drivers: [...drivers.values()].map(driverView),
        bookings: [...bookings.values()].map(bookingView),
        messages: generalMessages,
        objects: [...objects].map(([key, o]) => ({ key, contentType: o.type, size: o.body.length, at: o.at })),
      });
    }
    if (req.method === 'POST' && (path === '/admin/drivers' || path === '/admin/bookings')) {
      let o;
      try { o = JSON.parse(body.toString('utf8')); } catch (e) { return send(res, 400, { error: 'invalid JSON body' }); }
      try {
        if (path === '/admin/drivers') return send(res, 200, driverView(addDriver(o || {})));
        const b = addBooking(o || {});
        const notified = notifyBooking(b);
        return send(res, 200, Object.assign(bookingView(b), { notified }));
      } catch (e) {
        return send(res, 400, { error: e.message });
      }
    }
    return send(res, 404, { error: 'not found' });
  }

  if (req.method === 'GET' && PAGES[path]) return send(res, 200, PAGES[path], 'text/html; charset=utf-8');

  const key = safeDecode(path).replace(/^\/+/, '');
  if (req.method === 'GET' && key.startsWith('app/pics/') && key.length > 9) {
    const name = key.slice(9);
    const hit = [...objects].reverse().find(([k]) => k.endsWith('/' + name));
    return hit ? send(res, 200, hit[1].body, hit[1].type) : send(res, 404, 'not found', 'text/plain');
  }
  if (req.method === 'PUT' && key.includes('/') && !key.endsWith('/')) {
    objects.delete(key); // keep insertion order = newest last
    objects.set(key, { type: str(req.headers['content-type'], 'application/octet-stream'), body, at: gmt() });
    return send(res, 200, '', 'text/plain');
  }
  if (req.method === 'GET' || req.method === 'HEAD') {
    const o = objects.get(key);
    return o ? send(res, 200, o.body, o.type) : send(res, 404, 'not found', 'text/plain');
  }
  return send(res, 404, { error: 'not found' });
}

// ---------- socket.io ----------
function notifyBooking(b) {
  const d = drivers.get(b.driver);
  const sock = d && d.socketId && io.sockets.sockets.get(d.socketId);
  if (!sock) return false;
  sock.emit('BookingStatus', { a: '11', bid: b.bid, dt: b.apptDt, e: b.email, adr1: b.addrLine1 });
  return true;
}

function toObject(v) {
  if (typeof v === 'string') { try { v = JSON.parse(v); } catch (e) { return null; } }
  return v && typeof v === 'object' && !Array.isArray(v) ? v : null;
}

function onSocketEvent(socket, event, args) {
  const ack = typeof args[args.length - 1] === 'function' ? args.pop() : null;
  const msg = toObject(args[0]);
  const reply = (r) => { if (ack) ack(r); };
  if (!msg) {
    generalMessages.push({ _event: event, _at: gmt(), payload: args[0] === undefined ? null : args[0] });
    return reply({ ok: false, error: 'payload must be a JSON object' });
  }
  const kept = Object.assign({}, msg, { _event: event, _at: gmt() });
  if (event === 'UpdateProvider') {
    let d = [...drivers.values()].find((x) => x.id === str(msg.pid));
    if (!d) d = drivers.get(str(msg.e_id).trim().toLowerCase());
    if (!d) { generalMessages.push(kept); return reply({ ok: false, error: 'unknown driver' }); }
    d.socketId = socket.id;
    d.lastProvider = kept;
    if (msg.lt !== undefined && msg.lg !== undefined) { d.lat = Number(msg.lt); d.lng = Number(msg.lg); d.positionAt = gmt(); }
    return reply({ ok: true });
  }
  const b = (event === 'ServerChannel' || event === 'AcceptNewOrder') ? bookings.get(str(msg.bid)) : null;
  (b ? b.messages : generalMessages).push(kept);
  return reply({ ok: true });
}

// ---------- start ----------
function main() {
  const argv = process.argv.slice(2);
  let port = 8799;
  let seed = null;
  for (let i = 0; i < argv.length; i++) {
    if (argv[i] === '--port') port = Number(argv[++i]);
    else if (argv[i].startsWith('--port=')) port = Number(argv[i].slice(7));
    else seed = argv[i];
  }
  if (!Number.isInteger(port) || port < 0 || port > 65535) { console.error('bad --port'); process.exit(2); }
  if (seed) {
    const s = JSON.parse(fs.readFileSync(seed, 'utf8'));
    (s.drivers || []).forEach(addDriver);
    (s.bookings || []).forEach(addBooking);
  }
  const server = http.createServer((req, res) => {
    handle(req, res).catch((e) => send(res, 500, { error: e.message }));
  });
  io = new Server(server, { allowEIO3: true });
  io.on('connection', (socket) => {
    socket.onAny((event, ...args) => onSocketEvent(socket, event, args));
    socket.on('disconnect', () => {
      for (const d of drivers.values()) if (d.socketId === socket.id) d.socketId = null;
    });
  });
  server.listen(port, '127.0.0.1', () => {
    console.log('backend listening on http://127.0.0.1:' + server.address().port);
  });
  const stop = () => { io.close(); server.close(() => process.exit(0)); setTimeout(() => process.exit(0), 1000).unref(); };
  process.on('SIGINT', stop);
  process.on('SIGTERM', stop);
}

main();
