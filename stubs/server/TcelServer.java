// Stand-in for the app's backend, tcel.php, which cannot be had. A small JDK-only server answering
// /apipulsa/tcel.php for every action the client calls (see API.md) plus "upline" (the member list of
// UplineActivity), with real in-memory state seeded from a plain data file (stubs/server/seed.txt).
// Values the client decrypts or echoes travel as MCrypt hex (AES/CBC/NoPadding, text padded with spaces,
// the same key and IV as Utils.MCrypt); "SMS" (OTP, a new member's id) is written to stdout. An OTP goes by
// "SMS" only: no reply carries it, and updateloginuser and registeruserbaru check the code the client sends.
// The tcel token and the date parameter are ignored, as the client code checks neither.
// It speaks HTTPS: its key and certificate for the app's host names are made once by the JDK's keytool in
// target/tls (property tcel.tls), with trust.p12 beside them for the client JVM's javax.net.ssl.trustStore.
// Run: java stubs/server/TcelServer.java [port] [seed file]   (defaults: 9999, stubs/server/seed.txt;
// system properties tcel.port and tcel.seed work too). Tests: TcelServer.start(port) ... stop().
package tcelserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TcelServer {

    public static final String SESSION_MARK = "66eb1b3faf830b0485ca50dd2258b99f";
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static class Member {
        String id, nama, phone, alamat, pin, upline, device;
        long saldo;
    }

    static class Product {
        String id, provider, jenis, keterangan;
        long harga;
    }

    /** One history row (transaction, deposit, transfer or complaint): its owner, its time, its JSON fields. */
    static class Rec {
        final String member;
        final LocalDateTime at;
        final Map<String, Object> f = new LinkedHashMap<>();

        Rec(String member, LocalDateTime at) {
            this.member = member;
            this.at = at;
        }
    }

    private final Map<String, Member> members = new LinkedHashMap<>();
    private final Map<String, String> operators = new HashMap<>();
    private final List<Product> products = new ArrayList<>();
    private final Map<String, String[]> bills = new HashMap<>();      // "TYPE|no" -> nama, periode, total, keterangan
    private final List<String[]> banks = new ArrayList<>();           // name, norek, an
    private final List<String[]> banners = new ArrayList<>();         // image name, caption
    private final Map<String, byte[]> images = new HashMap<>();
    private final List<Rec> trx = new ArrayList<>(), deposits = new ArrayList<>(),
            transfers = new ArrayList<>(), complaints = new ArrayList<>();
    private final Map<String, String> otps = new HashMap<>();         // phone -> last OTP sent
    private final Random random = new Random();
    private int trxSeq;

    private HttpServer http;
    private ExecutorService pool;
    private String base;

    // ---------------------------------------------------------------- start, stop, state for tests

    public static TcelServer start(int port) throws IOException {
        return start(port, System.getProperty("tcel.seed", "stubs/server/seed.txt"));
    }

    public static TcelServer start(int port, String seedFile) throws IOException {
        TcelServer s = new TcelServer();
        s.load(Files.readAllLines(Paths.get(seedFile), StandardCharsets.UTF_8));
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        s.http = https;
        s.http.createContext("/apipulsa/tcel.php", s::handle);
        s.http.createContext("/img/", s::image);
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "tcel-server");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.start();
        s.base = "https://api.example:" + s.port();
        log("listening on port " + s.port() + ", seed " + seedFile);
        return s;
    }

    /** The server's TLS context; its key store, and the trust store of its certificate, are made when missing. */
    public static SSLContext tls() throws IOException {
        Path dir = Paths.get(System.getProperty("tcel.tls", "target/tls"));
        Path key = dir.resolve("server.p12"), cert = dir.resolve("server.crt"), trust = dir.resolve("trust.p12");
        char[] pass = "changeit".toCharArray();
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        if (!Files.exists(trust)) {
            Files.createDirectories(dir);
            keytool(keytool, "-genkeypair", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-alias", "tcel",
                    "-dname", "CN=api.example", "-ext", "SAN=dns:api.example,dns:pulsa-api.example,dns:api.server.example,"
                            + "dns:server.example,dns:pay-api.example,dns:api-host.example,dns:localhost",
                    "-keystore", key.toString(), "-storetype", "PKCS12", "-storepass", "changeit");
            keytool(keytool, "-exportcert", "-rfc", "-alias", "tcel", "-keystore", key.toString(),
                    "-storepass", "changeit", "-file", cert.toString());
            keytool(keytool, "-importcert", "-noprompt", "-alias", "tcel", "-file", cert.toString(),
                    "-keystore", trust.toString(), "-storetype", "PKCS12", "-storepass", "changeit");
        }
        try (InputStream in = Files.newInputStream(key)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, pass);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext c = SSLContext.getInstance("TLS");
            c.init(kmf.getKeyManagers(), null, null);
            return c;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static void keytool(String... command) throws IOException {
        try {
            if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0)
                throw new IOException("keytool failed: " + String.join(" ", command));
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        log("stopped");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The balance of a member; IllegalArgumentException when there is no such member. */
    public synchronized long balance(String idMember) {
        Member m = members.get(idMember);
        if (m == null) throw new IllegalArgumentException("no member " + idMember);
        return m.saldo;
    }

    /** The last OTP sent to a phone ("08…" or "+62…"), or null when none was sent. */
    public synchronized String lastOtp(String phone) {
        return otps.get(phone(phone));
    }

    /** The texts of a member's complaints, oldest first. */
    public synchronized List<String> complaints(String idMember) {
        List<String> out = new ArrayList<>();
        for (Rec c : complaints) if (c.member.equals(idMember)) out.add((String) c.f.get("pesan"));
        return out;
    }

    /** The upline of the member with a phone ("08…" or "+62…"), or null when there is no such member. */
    public synchronized String upline(String phone) {
        Member m = byPhone(phone(phone));
        return m == null ? null : m.upline;
    }

    /** A member's deposit requests as "nominal bank status", oldest first. */
    public synchronized List<String> deposits(String idMember) {
        List<String> out = new ArrayList<>();
        for (Rec d : deposits) if (d.member.equals(idMember)) out.add(d.f.get("Nominal") + " " + d.f.get("Bank") + " " + d.f.get("Status"));
        return out;
    }

    /** Whether a member is logged in on some device. */
    public synchronized boolean loggedIn(String idMember) {
        return members.get(idMember).device != null;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(System.getProperty("tcel.port", "9999"));
        String seed = System.getProperty("tcel.seed", "stubs/server/seed.txt");
        for (String a : args) {
            if (a.matches("\\d+")) port = Integer.parseInt(a);
            else seed = a;
        }
        start(port, seed);
    }

    // ---------------------------------------------------------------- seed file

    private void load(List<String> lines) {
        LocalDate today = LocalDate.now();
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] c = line.split("\\|", -1);
            switch (c[0]) {
                case "member": {
                    Member m = new Member();
                    m.id = c[1]; m.nama = c[2]; m.phone = phone(c[3]); m.alamat = c[4]; m.pin = c[5];
                    m.saldo = Long.parseLong(c[6]); m.upline = c[7]; m.device = c[8].isEmpty() ? null : c[8];
                    members.put(m.id, m);
                    break;
                }
                case "operator":
                    for (String prefix : c[2].split(",")) operators.put(prefix.trim(), c[1]);
                    break;
                case "product": {
                    Product p = new Product();
                    p.id = c[1]; p.provider = c[2]; p.jenis = c[3]; p.keterangan = c[4]; p.harga = Long.parseLong(c[5]);
                    products.add(p);
                    break;
                }
                case "bill": {
                    String periode = c[4].isEmpty() ? YearMonth.now().toString() : c[4];
                    bills.put(c[1] + "|" + c[2], new String[]{c[3], periode, c[5], c[6]});
                    break;
                }
                case "bank":
                    banks.add(new String[]{c[1], c[2], c[3]});
                    break;
                case "image":
                    images.put(c[1], png(Integer.parseInt(c[2], 16), Integer.parseInt(c[3]), Integer.parseInt(c[4])));
                    break;
                case "banner":
                    banners.add(new String[]{c[1], c[2]});
                    break;
                case "trx":
                    addTrx(c[1], when(c[2], today), c[3], c[4], Long.parseLong(c[5]), c[6], c[7], c[8], c[9]);
                    break;
                case "deposit":
                    addDeposit(c[1], when(c[2], today), Long.parseLong(c[3]), c[4], c[5]);
                    break;
                case "transfer":
                    addTransfer(c[1], when(c[2], today), Long.parseLong(c[3]), c[4], Long.parseLong(c[5]));
                    break;
                case "komplain":
                    addComplaint(members.get(c[1]), when(c[2], today), c[3], c[4]);
                    break;
                default:
                    throw new IllegalArgumentException("seed: unknown line " + line);
            }
        }
    }

    /** "HH:mm:ss" is a time today; "yyyy-MM-dd HH:mm:ss" a full date. */
    private static LocalDateTime when(String s, LocalDate today) {
        return s.contains(" ") ? LocalDateTime.parse(s, STAMP) : LocalDateTime.of(today, LocalTime.parse(s));
    }

    // ---------------------------------------------------------------- records

    private Rec addTrx(String member, LocalDateTime at, String tujuan, String status, long harga,
                       String provider, String keterangan, String jenis, String vsn) {
        Rec r = new Rec(member, at);
        r.f.put("no_urut", String.format("TRX%06d", ++trxSeq));
        r.f.put("tanggal", at.format(STAMP));
        r.f.put("no_tujuan", tujuan);
        r.f.put("status_transaksi", status);
        r.f.put("harga", String.valueOf(harga));
        r.f.put("provider", provider);
        r.f.put("keterangan", keterangan);
        r.f.put("jenis", jenis);
        r.f.put("vsn", vsn);
        trx.add(r);
        return r;
    }

    private void addDeposit(String member, LocalDateTime at, long nominal, String bank, String status) {
        Rec r = new Rec(member, at);
        r.f.put("Tanggal", at.format(STAMP));
        r.f.put("Nominal", String.valueOf(nominal));
        r.f.put("Bank", bank);
        r.f.put("Status", status);
        deposits.add(r);
    }

    private void addTransfer(String member, LocalDateTime at, long nominal, String keterangan, long saldoAkhir) {
        Rec r = new Rec(member, at);
        r.f.put("Tanggal", at.format(STAMP));
        r.f.put("Nominal", String.valueOf(nominal));
        r.f.put("Keterangan", keterangan);
        r.f.put("Saldo_akhir", String.valueOf(saldoAkhir));
        transfers.add(r);
    }

    private void addComplaint(Member m, LocalDateTime at, String pesan, String balasan) {
        Rec r = new Rec(m.id, at);
        r.f.put("tanggal", at.format(STAMP));
        r.f.put("id_member", m.id);
        r.f.put("nama", m.nama);
        r.f.put("pesan", pesan);
        r.f.put("status", balasan.isEmpty() ? "no" : "yes");
        r.f.put("balasan", balasan);
        complaints.add(r);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!ex.getRequestURI().getPath().equals("/apipulsa/tcel.php")) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
            }
            String aksi = p.getOrDefault("aksi", "");
            Map<String, Object> out;
            synchronized (this) {
                try {
                    out = answer(aksi, p);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    out = reply(0, "Kesalahan server: " + e);
                }
            }
            log(ex.getRequestMethod() + " " + aksi + " -> success " + out.get("success"));
            byte[] body = json(out).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        } finally {
            ex.close();
        }
    }

    private void image(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] png = path.endsWith(".png") ? images.get(path.substring(5, path.length() - 4)) : null;
            if (png == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, png.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(png);
            }
        } finally {
            ex.close();
        }
    }

    private static void form(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- actions

    private Map<String, Object> answer(String aksi, Map<String, String> p) {
        switch (aksi) {
            case "login": {
                Member m = members.get(dec(p, "id_member"));
                if (m == null || !m.phone.equals(phone(dec(p, "no_telepon"))) || !m.pin.equals(dec(p, "pin"))) {
                    return reply(0, "No telepon, ID member atau PIN salah");
                }
                return m.device == null
                        ? memberReply(1, m, "Login berhasil, kode OTP dikirim ke " + m.phone)
                        : memberReply(2, m, "Akun ini sedang login di perangkat lain. Pindah ke perangkat ini?");
            }
            case "kirimotp": {
                String phone = phone(p.getOrDefault("nohp", ""));
                if (byPhone(phone) == null) return reply(0, "Nomor telepon tidak terdaftar");
                return otpReply(phone);
            }
            case "kirimotpregister": {
                String phone = phone(dec(p, "nohp"));
                if (phone.isEmpty()) return reply(0, "Nomor telepon kosong");
                if (byPhone(phone) != null) return reply(0, "Nomor telepon sudah terdaftar");
                return otpReply(phone);
            }
            case "updateloginuser": {
                Member m = members.get(dec(p, "id_member"));
                String device = dec(p, "imei");
                if (m == null) return reply(0, "Member tidak dikenal");
                if (device.isEmpty()) return reply(0, "Perangkat tidak dikenal");
                String otp = otps.get(m.phone);
                if (otp == null || !otp.equals(p.getOrDefault("otp", "").trim())) return reply(0, "Kode OTP salah");
                for (Member o : members.values()) if (device.equals(o.device)) o.device = null;
                m.device = device;
                return reply(1, "Login berhasil");
            }
            case "cekstatusloginuser": {
                String device = dec(p, "imei");
                for (Member m : members.values()) {
                    if (!device.isEmpty() && device.equals(m.device)) return memberReply(1, m, "Sesi aktif");
                }
                return reply(0, "Sesi tidak ditemukan, silahkan login");
            }
            case "logout": {
                Member m = members.get(dec(p, "id_member"));
                if (m == null) return reply(0, "Member tidak dikenal");
                m.device = null;
                return reply(1, "Logout berhasil");
            }
            case "registeruserbaru": {
                String nama = dec(p, "nama"), phone = phone(dec(p, "nohp")), ref = dec(p, "referal");
                if (nama.isEmpty() || phone.isEmpty()) return reply(0, "Nama dan nomor telepon harus diisi");
                if (!p.getOrDefault("otp", "").trim().equals(otps.get(phone))) return reply(0, "Kode OTP salah");
                if (byPhone(phone) != null) return reply(0, "Nomor telepon sudah terdaftar");
                long next = 1001;
                for (String id : members.keySet()) next = Math.max(next, Long.parseLong(id) + 1);
                Member m = new Member();
                m.id = String.valueOf(next); m.nama = nama; m.phone = phone; m.alamat = dec(p, "alamat");
                m.pin = "1234"; m.saldo = 0; m.upline = members.containsKey(ref) ? ref : "1001";
                members.put(m.id, m);
                log("SMS to " + phone + ": ID member anda " + m.id + ", PIN 1234");
                return reply(1, "Pendaftaran berhasil, ID member dikirim lewat SMS");
            }
            case "updateprofile": {
                Member m = members.get(dec(p, "id_member"));
                if (m == null) return reply(0, "Member tidak dikenal");
                String nama = dec(p, "nama"), alamat = dec(p, "alamat"), baru = dec(p, "pinbaru");
                if (!baru.isEmpty() && !m.pin.equals(dec(p, "pinlama"))) return reply(0, "PIN lama salah");
                if (!nama.isEmpty()) m.nama = nama;
                if (!alamat.isEmpty()) m.alamat = alamat;
                if (!baru.isEmpty()) m.pin = baru;
                return reply(1, "Profil berhasil diubah");
            }
            case "prefixnumber": {
                String op = operators.get(p.getOrDefault("prefixnumber", "").trim());
                if (op == null) return reply(0, "Operator tidak dikenal");
                Map<String, Object> r = reply(1, "Operator ditemukan");
                r.put("OPERATOR", enc(op));
                return r;
            }
            case "cariprovider":
                return providers(p.getOrDefault("cariprovider", "").trim().toUpperCase(), p.getOrDefault("jenis", ""));
            case "provider":
                return providers(null, p.getOrDefault("jenis", ""));
            case "detailprovider": {
                String provider = dec(p, "namaprovider"), jenis = dec(p, "jenis");
                Map<String, Object> r = reply(1, "Daftar produk");
                for (Product pr : products) {
                    if (!pr.provider.equals(provider) || !pr.jenis.equals(jenis)) continue;
                    Map<String, Object> i = item(r);
                    i.put("ID_NOMINAL", enc(pr.id));
                    i.put("HARGAJUAL", enc(String.valueOf(pr.harga)));
                    i.put("KETERANGAN", enc(pr.keterangan));
                    i.put("PROVIDER", enc(pr.provider));
                    i.put("JENIS", enc(pr.jenis));
                }
                return orNone(r, "Produk tidak tersedia");
            }
            case "inputpulsa":
                return inputpulsa(p);
            case "cekpembayaran": {
                String[] f = dec(p, "formatsms").split("\\.", 2);
                String type = f.length < 2 ? null : billType(f[0].toLowerCase());
                String[] b = type == null ? null : bills.get(type + "|" + f[1].trim());
                if (b == null) return reply(0, "Tagihan tidak ditemukan");
                Map<String, Object> r = reply(1, "Tagihan ditemukan");
                r.put("Status", enc("BELUM LUNAS"));
                r.put("No_Tujuan", enc(f[1].trim()));
                r.put("TotTagihan", enc(b[2]));
                r.put("Nama", enc(b[0]));
                r.put("periode", enc(b[1]));
                r.put("keterangan", enc(b[3]));
                return r;
            }
            case "bank": {
                Map<String, Object> r = reply(1, "Daftar bank");
                for (String[] b : banks) {
                    Map<String, Object> i = item(r);
                    i.put("Bank", enc(b[0]));
                    i.put("NoRek", enc(b[1]));
                    i.put("an", enc(b[2]));
                }
                return r;
            }
            case "inputsaldo": {
                Member m = byPhone(phone(dec(p, "no_tlpmember")));
                String[] f = dec(p, "formatsms").split("\\.", 3);
                if (m == null) return reply(0, "Member tidak dikenal");
                long amount = f.length == 3 && f[0].equalsIgnoreCase("db") ? amount(f[1]) : -1;
                String[] bank = null;
                for (String[] b : banks) if (f.length == 3 && b[0].equalsIgnoreCase(f[2].trim())) bank = b;
                if (amount <= 0 || bank == null) return reply(0, "Format deposit salah");
                addDeposit(m.id, LocalDateTime.now(), amount, bank[0], "WAIT");
                return reply(1, enc("Permintaan deposit " + amount + " diterima. Silahkan transfer ke " + bank[0]
                        + " " + bank[1] + " a.n. " + bank[2] + ". Status: WAIT"));
            }
            case "transfersaldo":
                return transfersaldo(p);
            case "historiuser":
                return history(p, trx, "Tidak ada transaksi pada tanggal ini");
            case "historideposit":
                return history(p, deposits, "Tidak ada deposit pada tanggal ini");
            case "historitransfer":
                return history(p, transfers, "Tidak ada transfer pada tanggal ini");
            case "chatkomplain": {
                Member m = members.get(dec(p, "id_member"));
                Map<String, Object> r = reply(1, "Daftar komplain");
                for (Rec c : complaints) if (m != null && c.member.equals(m.id)) rows(r).add(c.f);
                return orNone(r, "Belum ada komplain");
            }
            case "banner": {
                Map<String, Object> r = reply(1, "Banner");
                for (String[] b : banners) {
                    Map<String, Object> i = item(r);
                    i.put("xcx", enc(base + "/img/" + b[0] + ".png"));
                    i.put("kck", enc(b[1]));
                }
                return orNone(r, "Belum ada banner");
            }
            case "upline": {
                Member m = members.get(dec(p, "id_member"));
                if (m == null) return reply(0, "Member tidak dikenal");
                Map<String, Object> r = reply(1, "Daftar member");
                List<Member> list = new ArrayList<>();
                if (members.containsKey(m.upline)) list.add(members.get(m.upline));
                for (Member o : members.values()) if (m.id.equals(o.upline)) list.add(o);
                for (Member o : list) {
                    Map<String, Object> i = item(r);
                    i.put("id_member", enc(o.id));
                    i.put("nama", enc(o.nama));
                    i.put("no_tlp", enc(o.phone));
                }
                return orNone(r, "Tidak ada upline atau downline");
            }
            default:
                return reply(0, "aksi tidak dikenal");
        }
    }

    private Map<String, Object> inputpulsa(Map<String, String> p) {
        Member m = byPhone(phone(dec(p, "no_tlpmember")));
        String f = dec(p, "formatsms");
        if (m == null) return reply(0, "Member tidak dikenal");
        if (f.toLowerCase().startsWith("komplen.")) {
            String text = f.substring("komplen.".length()).trim();
            if (text.isEmpty()) return reply(0, "Pesan komplain kosong");
            addComplaint(m, LocalDateTime.now(), text, "");
            return reply(1, "Komplain terkirim, tunggu balasan admin");
        }
        if (!m.pin.equals(dec(p, "pin"))) return reply(0, "PIN salah");
        int dot = f.indexOf('.');
        Product pr = null;
        for (Product o : products) if (dot > 0 && o.id.equalsIgnoreCase(f.substring(0, dot))) pr = o;
        String target = dot > 0 ? f.substring(dot + 1).trim() : "";
        if (pr == null) return reply(0, "Produk tidak dikenal");
        if (target.isEmpty()) return reply(0, "Nomor tujuan kosong");
        if (m.saldo < pr.harga) return reply(0, "Saldo tidak cukup");
        m.saldo -= pr.harga;
        StringBuilder vsn = new StringBuilder();
        int digits = pr.jenis.equals("TOKEN") ? 20 : 16;
        for (int i = 0; i < digits; i++) {
            if (digits == 20 && i > 0 && i % 4 == 0) vsn.append('-');
            vsn.append(random.nextInt(10));
        }
        Rec t = addTrx(m.id, LocalDateTime.now(), target, "SUKSES", pr.harga, pr.provider, pr.keterangan,
                pr.jenis, vsn.toString());
        Map<String, Object> r = reply(2, enc("SUKSES"));
        r.put("No_Urut", enc((String) t.f.get("no_urut")));
        r.put("Nominal", enc(String.valueOf(pr.harga)));
        r.put("No_Yang_Diisi", enc(target));
        r.put("Tanggal", enc((String) t.f.get("tanggal")));
        return r;
    }

    private Map<String, Object> transfersaldo(Map<String, String> p) {
        Member m = byPhone(phone(dec(p, "no_tlpmember")));
        String[] f = dec(p, "formatsms").split("\\.", 3);
        if (m == null) return reply(0, "Member tidak dikenal");
        if (!m.pin.equals(dec(p, "pin"))) return reply(0, "PIN salah");
        long amount = f.length == 3 && f[0].equalsIgnoreCase("trf") ? amount(f[1]) : -1;
        if (amount <= 0) return reply(0, "Jumlah transfer harus lebih dari 0");
        Member t = byPhone(phone(f[2]));
        if (t == null) return reply(0, "Nomor tujuan bukan member");
        if (t == m) return reply(0, "Tidak bisa transfer ke nomor sendiri");
        if (m.saldo < amount) return reply(0, "Saldo tidak cukup");
        m.saldo -= amount;
        t.saldo += amount;
        LocalDateTime now = LocalDateTime.now();
        addTransfer(m.id, now, amount, "Transfer ke " + t.nama + " (" + t.phone + ")", m.saldo);
        addTransfer(t.id, now, amount, "Transfer dari " + m.nama + " (" + m.phone + ")", t.saldo);
        return reply(1, "Transfer " + amount + " ke " + t.nama + " (" + t.phone + ") berhasil. Saldo anda " + m.saldo);
    }

    private Map<String, Object> history(Map<String, String> p, List<Rec> from, String none) {
        Member m = members.get(dec(p, "id_member"));
        LocalDate day;
        try {
            day = LocalDate.parse(p.getOrDefault("tanggal", "").trim(), DateTimeFormatter.ofPattern("yyyy-M-d"));
        } catch (RuntimeException e) {
            return reply(0, "Tanggal tidak valid");
        }
        Map<String, Object> r = reply(1, "Histori");
        for (Rec c : from) {
            if (m != null && c.member.equals(m.id) && c.at.toLocalDate().equals(day)) rows(r).add(c.f);
        }
        return orNone(r, none);
    }

    private Map<String, Object> providers(String search, String jenis) {
        jenis = jenis.trim().toUpperCase();
        Map<String, Object> r = reply(1, "Daftar provider");
        LinkedHashSet<String> seen = new LinkedHashSet<>();
        for (Product pr : products) {
            boolean found = search == null || pr.provider.equals(search) || pr.provider.startsWith(search + " ");
            if (!found || !(jenis.isEmpty() || pr.jenis.equals(jenis)) || !seen.add(pr.provider + "|" + pr.jenis)) continue;
            Map<String, Object> i = item(r);
            i.put("PROVIDER", enc(pr.provider));
            i.put("JENIS", enc(pr.jenis));
        }
        return orNone(r, "Provider tidak ditemukan");
    }

    private Map<String, Object> otpReply(String phone) {
        String otp = String.format("%04d", random.nextInt(10000));
        otps.put(phone, otp);
        log("SMS to " + phone + ": OTP " + otp);
        return reply(1, "Kode OTP dikirim");
    }

    private Map<String, Object> memberReply(int success, Member m, String pesan) {
        Map<String, Object> r = reply(success, enc(pesan));
        r.put("status_login", m.device != null ? SESSION_MARK : "0");
        r.put("nomor_hp", enc(m.phone));
        r.put("id_member", enc(m.id));
        r.put("nama", enc(m.nama));
        r.put("alamat", enc(m.alamat));
        r.put("pin", enc(m.pin));
        r.put("id_upline", enc(m.upline));
        r.put("deposit", enc(String.valueOf(m.saldo)));
        r.put("otp", "");
        r.put("imei", enc(m.device == null ? "" : m.device));
        r.put("img_user", enc(base + "/img/user.png"));
        return r;
    }

    private static String billType(String prefix) {
        switch (prefix) {
            case "plnc": return "PLN";
            case "bpjsc": return "BPJS";
            case "pdamc": return "PDAM";
            case "tlkmc": return "TELKOM";
            case "mltc": return "MULTI";
            default: return null;
        }
    }

    private Member byPhone(String phone) {
        for (Member m : members.values()) if (m.phone.equals(phone)) return m;
        return null;
    }

    /** Phone numbers compare in "+62…" form: a leading 0 becomes +62. */
    static String phone(String s) {
        s = s.trim().replace(" ", "").replace("-", "");
        if (s.startsWith("0")) return "+62" + s.substring(1);
        if (s.startsWith("62")) return "+" + s;
        return s;
    }

    private static long amount(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // ---------------------------------------------------------------- replies and JSON

    private static Map<String, Object> reply(int success, String pesan) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("success", success);
        r.put("pesan", pesan);
        r.put("result", new ArrayList<Object>());
        return r;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> rows(Map<String, Object> r) {
        return (List<Object>) r.get("result");
    }

    private static Map<String, Object> item(Map<String, Object> r) {
        Map<String, Object> i = new LinkedHashMap<>();
        rows(r).add(i);
        return i;
    }

    private static Map<String, Object> orNone(Map<String, Object> r, String none) {
        return rows(r).isEmpty() ? reply(0, none) : r;
    }

    static String json(Object o) {
        StringBuilder b = new StringBuilder();
        json(o, b);
        return b.toString();
    }

    private static void json(Object o, StringBuilder b) {
        if (o instanceof Map) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                b.append(sep);
                json(String.valueOf(e.getKey()), b);
                b.append(':');
                json(e.getValue(), b);
                sep = ",";
            }
            b.append('}');
        } else if (o instanceof List) {
            b.append('[');
            String sep = "";
            for (Object v : (List<?>) o) {
                b.append(sep);
                json(v, b);
                sep = ",";
            }
            b.append(']');
        } else if (o instanceof Number) {
            b.append(o);
        } else {
            b.append('"');
            for (char c : String.valueOf(o).toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }

    // ---------------------------------------------------------------- MCrypt (as Utils.MCrypt)

    private static Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
        c.init(mode, new SecretKeySpec("tBayarCell-Key16".getBytes(StandardCharsets.US_ASCII), "AES"),
                new IvParameterSpec("tBayarCell-IV-16".getBytes(StandardCharsets.US_ASCII)));
        return c;
    }

    /** MCrypt hex of a text: UTF-8 padded with spaces to a multiple of 16 bytes (empty text: 16 spaces). */
    static String enc(String text) {
        try {
            byte[] raw = text.getBytes(StandardCharsets.UTF_8);
            byte[] padded = new byte[raw.length == 0 ? 16 : (raw.length + 15) / 16 * 16];
            java.util.Arrays.fill(padded, (byte) ' ');
            System.arraycopy(raw, 0, padded, 0, raw.length);
            StringBuilder hex = new StringBuilder();
            for (byte x : cipher(Cipher.ENCRYPT_MODE).doFinal(padded)) hex.append(String.format("%02x", x));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The trimmed plaintext of an MCrypt hex value; "" (and a log line) when it is not one. */
    static String dec(String hex) {
        try {
            byte[] raw = new byte[hex.length() / 2];
            if (hex.length() % 2 != 0) throw new IllegalArgumentException("odd length");
            for (int i = 0; i < raw.length; i++) raw[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(raw), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            log("cannot decrypt \"" + hex + "\": " + e);
            return "";
        }
    }

    private static String dec(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : dec(v.trim());
    }

    // ---------------------------------------------------------------- images

    /** A solid-colour RGB PNG. */
    static byte[] png(int rgb, int w, int h) {
        byte[] rows = new byte[(w * 3 + 1) * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int at = y * (w * 3 + 1) + 1 + x * 3;
                rows[at] = (byte) (rgb >> 16);
                rows[at + 1] = (byte) (rgb >> 8);
                rows[at + 2] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(rows);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] ihdr = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0};
        putInt(ihdr, 0, w);
        putInt(ihdr, 4, h);
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] head = new byte[8];
        putInt(head, 0, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(t, 0, head, 4, 4);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        byte[] tail = new byte[4];
        putInt(tail, 0, (int) crc.getValue());
        out.write(head, 0, 8);
        out.write(data, 0, data.length);
        out.write(tail, 0, 4);
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }

    private static void log(String s) {
        System.out.println("[tcel] " + s);
    }
}
