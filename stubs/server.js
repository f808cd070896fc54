// Stand-in for the app's server and for the PieSocket relay, which can't be had here.
// One account, on localhost; state is seeded from data.json at start and changed by the requests.
// Paths and replies follow shared/API.md. Start: `npm install && node server.js` (PORT, default 8123).
'use strict';
const http = require('http');
const fs = require('fs');
const path = require('path');
const { WebSocketServer } = require('ws');

const PORT = Number(process.env.PORT || 8123);
const BASE = `http://localhost:${PORT}/`;
const state = JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json'), 'utf8'));
const page = fs.readFileSync(path.join(__dirname, 'topup.html'), 'utf8');
const placeholder = fs.readFileSync(path.join(__dirname, '../src/main/res/drawable/progress_image.png'));

const pad = (n) => String(n).padStart(2, '0');
const tanggal = (d) => `${d.getFullYear()}-${pad(d.getMonth() + 1)}-${pad(d.getDate())} ` +
  `${pad(d.getHours())}:${pad(d.getMinutes())}:${pad(d.getSeconds())}`;
// seeded bulk orders are dated now, so they are under 24 hours old and live updates run
for (const bulk of state.bulk) bulk.tanggal = tanggal(new Date());

const gambar = (url) => BASE + url;
const findBulk = (uuid) => state.bulk.find((b) => b.uuid_bulk_code === uuid);
const status = (s, extra) => Object.assign({ status: s }, extra);

const routes = {
  'akun/get_akun.php': () => status('ok', state.akun),
  'akun/get_alamat.php': () => state.alamat.length ? status('ok', { data: state.alamat }) : status('kosong'),
  'akun/tambah_alamat.php': (f) => {
    const fields = ['nama_penerima', 'nomor_telepon', 'alamat_lengkap', 'kecamatan', 'kota', 'provinsi', 'kode_pos'];
    if (fields.some((k) => !f[k])) return status('gagal');
    const id = Math.max(0, ...state.alamat.map((a) => a.id_alamat)) + 1;
    const alamat = { id_alamat: id, default_ekspedisi: 0 };
    for (const k of fields) alamat[k] = f[k];
    state.alamat.push(alamat);
    return status('ok');
  },
  'akun/hapus_alamat.php': (f) => {
    const id = Number(f.id_alamat);
    if (state.alamat_dipakai.includes(id)) return status('duplikat');
    const before = state.alamat.length;
    state.alamat = state.alamat.filter((a) => a.id_alamat !== id);
    return status(state.alamat.length < before ? 'ok' : 'gagal');
  },
  'akun/set_alamat_utama.php': (f) => {
    const i = state.alamat.findIndex((a) => a.id_alamat === Number(f.id_alamat));
    if (i < 0) return status('gagal');
    state.alamat.unshift(...state.alamat.splice(i, 1));
    return status('ok');
  },
  'akun/favorite/get_favorite.php': () =>
    status('ok', { data: state.favorit.map((f) => Object.assign({}, f, { url_gambar_barang: gambar(f.url_gambar_barang) })) }),
  'akun/pin/set_pin.php': (f) => {
    if (!/^\d{6}$/.test(f.pin || '')) return status('gagal');
    state.pin = f.pin;
    return status('ok');
  },
  'akun/pin/ubah_pin.php': (f) => {
    if (state.pin === null || f.pin_lama !== state.pin || !/^\d{6}$/.test(f.pin_baru || '')) return status('gagal');
    state.pin = f.pin_baru;
    return status('ok');
  },
  'akun/pin/cek_pin.php': (f) => {
    if (state.pin === null || f.pin !== state.pin) return status('gagal');
    if (f.aksi === 'delete') state.pin = null;
    return status('ok');
  },
  'akun/pin/reset_pin.php': () => {
    state.reset_pin_terkirim = state.akun.email;
    console.log(`reset PIN link sent to ${state.akun.email}`);
    return status('ok');
  },
  'akun/saldo/get_konfirmasi_topup.php': () => {
    if (state.topup_menunggu !== null) return status('ok', { jumlah_topup: state.topup_menunggu });
    return status('none', state.topup_override ? { override: 1 } : {});
  },
  'akun/saldo/set_topup.php': (f) => {
    const jumlah = Number(f.jumlah_topup);
    if (!Number.isInteger(jumlah) || jumlah <= 0) return status('gagal');
    if (state.topup_menunggu !== null) return status('blocked');
    if (state.topup_override) return status('none', { override: 1 });
    state.topup_menunggu = jumlah;
    return status('ok');
  },
  'akun/saldo/get_html_kostum_topup.php': (f) =>
    f.request === 'html' ? status('ok', { data_html: page }) : status('ok', { versi_html: state.versi_html }),
  'transaksi/bulk/get_list_bulk.php': () => status('ok', {
    data: state.bulk.map((b) => ({ uuid_bulk_code: b.uuid_bulk_code, nama_barang: b.nama_barang,
      url_gambar_barang: gambar(b.url_gambar_barang), tanggal: b.tanggal })),
  }),
  'transaksi/bulk/get_data_bulk.php': (f) => {
    const bulk = findBulk(f.uuid);
    if (!bulk) return status('gagal');
    return status('ok', { nama_barang: bulk.nama_barang, url_gambar_barang: gambar(bulk.url_gambar_barang),
      data: bulk.rows.map((r) => Object.assign({ uuid_bulk_code: bulk.uuid_bulk_code, tanggal: bulk.tanggal }, r)) });
  },
  'transaksi/bulk/batalkan_antrian.php': (f) => {
    const bulk = findBulk(f.uuid);
    if (!bulk) return status('gagal');
    for (const r of bulk.rows) if (r.status === 'Waiting') r.status = 'Batal';
    return status('ok');
  },
  'transaksi/get_detail_transaksi.php': (f) => {
    const t = state.transaksi.find((x) => x.nomor_pembayaran === f.nomor_pembayaran);
    return t ? status('ok', { data: t }) : status('gagal');
  },
};

const server = http.createServer((req, res) => {
  const url = new URL(req.url, BASE);
  const route = url.pathname.slice(1);
  if (req.method === 'GET' && route.startsWith('gambar/')) {
    res.writeHead(200, { 'Content-Type': 'image/png' });
    return res.end(placeholder);
  }
  if (req.method === 'GET' && route === 'topup') {
    const transaksi = url.searchParams.get('is_transaction') === '1';
    res.writeHead(200, { 'Content-Type': 'text/html; charset=utf-8' });
    return res.end(`<html><body><h3>Topup akun ${state.akun.email}</h3><p>Saldo: ${state.akun.saldo}</p>` +
      `<p>${transaksi ? 'Topup untuk transaksi' : 'Topup saldo'}</p></body></html>`);
  }
  let body = '';
  req.on('data', (chunk) => { body += chunk; });
  req.on('end', () => {
    const handler = routes[route];
    if (req.method !== 'POST' || !handler) {
      res.writeHead(404, { 'Content-Type': 'application/json' });
      return res.end(JSON.stringify(status('not_found')));
    }
    const reply = handler(Object.fromEntries(new URLSearchParams(body)));
    res.writeHead(200, { 'Content-Type': 'application/json' });
    res.end(JSON.stringify(reply));
  });
});

// The relay: a client joins a channel by its path, /v3/CHANNEL. A message from a client goes to
// the channel's other clients; while a bulk order's channel has listeners, the order is worked.
const channels = new Map();
const workers = new Map();
const wss = new WebSocketServer({ server });

function send(channel, event, data) {
  const text = JSON.stringify({ event, data });
  for (const client of channels.get(channel) || []) client.send(text);
}

// Moves each unfinished row one step: Waiting to Proses, Proses to Sukses with a payment number.
function workBulk(uuid) {
  const bulk = findBulk(uuid);
  const changed = [];
  for (const r of bulk.rows) {
    if (r.status === 'Waiting') {
      r.status = 'Proses';
    } else if (r.status === 'Proses') {
      r.status = 'Sukses';
      r.nomor_pembayaran = String(Date.now()).slice(-8) + r.id_bulk;
      r.total_bayar = state.harga_bulk;
      state.transaksi.push({ nomor_pembayaran: r.nomor_pembayaran, nama_barang: bulk.nama_barang,
        status: r.status, total_bayar: r.total_bayar });
    } else {
      continue;
    }
    changed.push({ id_bulk: r.id_bulk, status: r.status, total_bayar: r.total_bayar, nomor_pembayaran: r.nomor_pembayaran });
  }
  if (changed.length) send(uuid, 'refresh', JSON.stringify(changed));
  else stopWork(uuid);
}

function stopWork(uuid) {
  clearInterval(workers.get(uuid));
  workers.delete(uuid);
}

wss.on('connection', (socket, req) => {
  const match = /^\/v3\/([^/?]+)/.exec(req.url);
  if (!match) return socket.close(1008, 'unknown channel');
  const name = decodeURIComponent(match[1]);
  if (!channels.has(name)) channels.set(name, new Set());
  channels.get(name).add(socket);
  if (findBulk(name) && !workers.has(name)) workers.set(name, setInterval(() => workBulk(name), 4000));
  socket.on('message', (text) => {
    for (const client of channels.get(name)) if (client !== socket) client.send(String(text));
  });
  socket.on('close', () => {
    channels.get(name).delete(socket);
    if (channels.get(name).size === 0) stopWork(name);
  });
});

server.listen(PORT, 'localhost', () => console.log(`stand-in server on ${BASE}`));
