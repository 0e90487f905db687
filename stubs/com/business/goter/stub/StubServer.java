/*
 * Server stand-in for the recharge app: the real server can't be had, so this small program takes
 * its place on this machine. It keeps users, wallets, transactions, the ledger, top-up requests and
 * notices in memory, seeded with a few, and does the work of each call the app makes. Codes that
 * the real server would send by SMS are printed instead; in test mode (the default) they are 123456.
 *
 * Start: java stubs/com/business/goter/stub/StubServer.java [PORT] [live]
 */
package com.business.goter.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;

public class StubServer {
    static final class User {
        String name, mobile, password, pin;
        boolean otpLogin;
        double balance;
        final List<Map<String, Object>> history = new ArrayList<>(), ledger = new ArrayList<>();

        User(String name, String mobile, String password, String pin, boolean otpLogin) {
            this.name = name; this.mobile = mobile; this.password = password; this.pin = pin; this.otpLogin = otpLogin;
        }
    }

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    static final String[][] CIRCLES = {{"DL", "Delhi NCR"}, {"MB", "Mumbai"}, {"KA", "Karnataka"}, {"TN", "Tamil Nadu"}};
    // {code, name, type, commission percent}
    static final Object[][] OPERATORS = {{"AT", "Airtel", "mobile", 2.5}, {"JIO", "Jio", "mobile", 3.0}, {"VI", "Vi", "mobile", 3.5},
        {"BSNL", "BSNL", "mobile", 4.0}, {"TP", "Tata Play", "dth", 3.0}, {"DISH", "Dish TV", "dth", 3.5}};
    // category -> billers: {id, name, input type, input label, input2 type, input2 label, fetches bill}
    static final Object[][] BILLERS = {
        {"Electricity", "BESCOM", "BESCOM", "number", "Account ID", null, null, true},
        {"Electricity", "MSEDCL", "MSEDCL", "number", "Consumer number", "number", "Billing unit", true},
        {"Broadband", "FIBERNET", "City Fibernet", "text", "User ID", null, null, false},
        {"LPG Gas", "HPGAS", "HP Gas", "number", "Consumer number", "text", "Dealer code", true},
    };
    // state -> district -> dealer code -> dealer name
    static final Map<String, Map<String, Map<String, String>>> LPG = Map.of(
        "Karnataka", Map.of("Bengaluru Urban", Map.of("HP0012", "Sri Gas Agency", "HP0047", "City Gas Service"),
                            "Mysuru", Map.of("HP0301", "Chamundi Gas")),
        "Maharashtra", Map.of("Pune", Map.of("HP0101", "Pune HP Gas")));

    final boolean testMode;
    final HttpServer http;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>();        // session token -> mobile
    final Map<String, String[]> loginOtps = new HashMap<>();     // otp token -> {mobile, code}
    final Map<String, String> resetOtps = new HashMap<>();       // mobile -> code
    final Map<String, Object[]> dthCustomers = new HashMap<>();  // operator:number -> {name, monthly amount}
    final Map<String, Object[]> bills = new HashMap<>();         // biller:number[:extra] -> {name, due date, amount, fixed}
    public final List<Map<String, Object>> notices = new ArrayList<>();
    final List<Map<String, Object>> topups = new ArrayList<>();
    final SecureRandom random = new SecureRandom();
    int nextId = 1;

    public StubServer(int port, boolean testMode) throws IOException {
        this.testMode = testMode;
        User ravi = new User("Ravi Kumar", "9876543210", "pass1234", "1234", false);
        users.put(ravi.mobile, ravi);
        users.put("9123456789", new User("Asha Verma", "9123456789", "pass1234", "4321", true));
        credit(ravi, 5000, "Opening balance");
        notices.add(obj("id", 1, "title", "Welcome", "message", "Recharge and pay bills from your wallet.", "type", "info", "date", "2026-12-01"));
        notices.add(obj("id", 2, "title", "Maintenance", "message", "BBPS is down on Sunday 02:00-04:00.", "type", "warning", "date", "2026-12-10"));
        dthCustomers.put("TP:1234567890", new Object[] {"Suresh Patel", 350.0});
        dthCustomers.put("DISH:5566778899", new Object[] {"Kavya Iyer", 420.0});
        bills.put("BESCOM:1000200030", new Object[] {"Meena Rao", "2026-12-28", 1240.0, true});
        bills.put("MSEDCL:4400550066:4521", new Object[] {"Anil Pawar", "2026-12-24", 860.0, false});
        bills.put("HPGAS:7700112233:HP0012", new Object[] {"Lakshmi N", "2026-12-30", 903.0, true});
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public synchronized double balance(String mobile) { return users.get(mobile).balance; }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, !(args.length > 1 && args[1].equals("live")));
        System.out.println("Server stand-in on http://localhost:" + s.port() + "/ (test mode " + s.testMode + ")");
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        String path = ex.getRequestURI().getPath();
        if (path.equals("/logo.png")) { send(ex, "image/png", logo()); return; }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        User me = auth == null ? null : users.get(sessions.get(auth.replace("Bearer ", "")));
        Object answer;
        try {
            answer = route(path, p, me, "http://" + ex.getRequestHeaders().getFirst("Host") + "/");
        } catch (RuntimeException e) {
            answer = fail(e.getMessage());
        }
        if (answer == null) { send(ex, "text/plain", new byte[0], 404); return; }
        send(ex, "application/json", json(answer).getBytes(StandardCharsets.UTF_8));
    }

    Object route(String path, Map<String, String> p, User me, String base) {
        String mobile = p.getOrDefault("mobile", "");
        User user = users.get(mobile);
        switch (path) {
            case "/branding":
                return obj("app_name", "Recharge Point", "logo", base + "logo.png", "tagline", "Recharge · Bills · Wallet", "upi_id", "rechargepoint@upi");
            case "/login":
                if (user == null || !user.password.equals(p.get("password"))) return fail("Invalid mobile number or password");
                return signIn(user);
            case "/login/pin":
                if (user == null || !user.pin.equals(p.get("pin"))) return fail("Invalid mobile number or PIN");
                return signIn(user);
            case "/login/otp": {
                String[] otp = loginOtps.get(p.getOrDefault("otp_token", ""));
                if (otp == null) return fail("This OTP has expired, sign in again");
                if (!otp[1].equals(p.get("otp"))) return fail("Incorrect OTP");
                loginOtps.remove(p.get("otp_token"));
                return session(users.get(otp[0]));
            }
            case "/password/otp":
                if (user == null) return fail("No account with this mobile number");
                resetOtps.put(mobile, sms(mobile, "password reset"));
                return obj("success", true, "message", "OTP sent to " + mask(mobile));
            case "/password/reset": {
                if (user == null || !p.getOrDefault("otp", "").equals(resetOtps.get(mobile))) return fail("Incorrect OTP");
                if (p.getOrDefault("password", "").length() < 6) return fail("The password needs at least 6 characters");
                user.password = p.get("password");
                resetOtps.remove(mobile);
                return obj("success", true, "message", "Password changed, sign in with the new one");
            }
            case "/register": {
                if (!mobile.matches("\\d{10}")) return fail("Enter a 10-digit mobile number");
                if (user != null) return fail("This mobile number is already registered");
                if (p.getOrDefault("password", "").length() < 6) return fail("The password needs at least 6 characters");
                users.put(mobile, new User(p.getOrDefault("name", "").trim(), mobile, p.get("password"), "", false));
                return obj("success", true, "message", "Account created, sign in to continue");
            }
            case "/notifications":
                return obj("success", true, "data", notices);
            case "/operators": {
                List<Object> list = new ArrayList<>();
                for (Object[] o : OPERATORS) if (o[2].equals(p.get("type"))) list.add(obj("code", o[0], "name", o[1], "commission", o[3]));
                return obj("success", true, "data", list);
            }
            case "/circles": {
                List<Object> list = new ArrayList<>();
                for (String[] c : CIRCLES) list.add(obj("code", c[0], "name", c[1]));
                return obj("success", true, "data", list);
            }
            case "/bbps/billers": {
                Map<String, List<Object>> cats = new LinkedHashMap<>();
                for (Object[] b : BILLERS)
                    cats.computeIfAbsent((String) b[0], k -> new ArrayList<>()).add(obj("id", b[1], "name", b[2], "opt_input_type", b[3],
                        "opt_input_label", b[4], "opt_input2_type", b[5], "opt_input2_label", b[6], "fetch_bill", b[7]));
                List<Object> data = new ArrayList<>();
                cats.forEach((name, billers) -> data.add(obj("name", name, "billers", billers)));
                return obj("success", true, "data", data);
            }
            case "/lpg": {
                String state = p.getOrDefault("state", ""), district = p.getOrDefault("district", "");
                Map<String, ?> level = state.isEmpty() ? LPG : district.isEmpty() ? LPG.getOrDefault(state, Map.of())
                    : LPG.getOrDefault(state, Map.of()).getOrDefault(district, Map.of());
                List<Object> list = new ArrayList<>();
                new TreeMap<>(level).forEach((code, v) -> list.add(obj("code", code, "name", v instanceof String ? v : code)));
                return obj("success", true, "data", list);
            }
            case "/dth/info": {
                Object[] c = dthCustomers.get(p.get("operator") + ":" + p.get("number"));
                if (c == null) return fail("No customer with this ID for the operator");
                return obj("success", true, "name", c[0], "amount", c[1]);
            }
            case "/bbps/fetch": {
                Object[] b = bills.get(billKey(p));
                if (b == null) return fail("No bill found for these details");
                double due = (double) b[2];
                return obj("success", true, "amount", due, "fixed", b[3], "message", due > 0 ? null : "No bill is due for this consumer",
                    "rows", List.of(List.of("Customer", b[0]), List.of("Due date", b[1]), List.of("Amount due", String.format("₹%.0f", due))));
            }
        }
        if (me == null) return path.matches("/(session|history|ledger|wallet/topup|pay)") ? fail("Session expired, sign in again") : null;
        switch (path) {
            case "/session": return obj("success", true, "message", "Welcome back, " + me.name);
            case "/history": return obj("success", true, "data", me.history);
            case "/ledger": return obj("success", true, "data", me.ledger);
            case "/wallet/topup": {
                int amount = Integer.parseInt(p.getOrDefault("amount", "0"));
                String utr = p.getOrDefault("utr", "").trim();
                if (amount < 1 || utr.isEmpty()) return fail("Enter the amount and the UTR of your transfer");
                if (topups.stream().anyMatch(t -> t.get("utr").equals(utr))) return fail("This UTR was already submitted");
                Map<String, Object> request = obj("id", nextId++, "amount", (double) amount, "utr", utr, "status", "PENDING", "date", now(), "mobile", me.mobile);
                topups.add(request);
                return obj("success", true, "message", "Request submitted, the wallet is credited once it is approved", "data", request);
            }
            case "/pay": return pay(me, p);
        }
        return null;
    }

    Map<String, Object> pay(User me, Map<String, String> p) {
        int amount = Integer.parseInt(p.getOrDefault("amount", "0"));
        String service = p.getOrDefault("service", ""), code = p.getOrDefault("operator", ""), upiRef = p.getOrDefault("upi_ref", "");
        int col = service.equals("bill") ? 1 : 0; // where the code stands in a biller's or an operator's row; the name follows it
        String name = Arrays.stream(col == 1 ? BILLERS : OPERATORS).filter(r -> r[col].equals(code)).map(r -> (String) r[col + 1]).findFirst().orElse(null);
        if (name == null || amount < 1 || p.getOrDefault("number", "").isEmpty()) return fail("Check the operator, number and amount");
        if (upiRef.isEmpty() && amount > me.balance) return fail("Insufficient wallet balance: ₹" + String.format("%.2f", me.balance));
        String txn = "TXN" + (100000 + nextId++);
        if (upiRef.isEmpty()) {
            me.balance -= amount;
            me.ledger.add(obj("type", "debit", "amount", (double) amount, "balance", me.balance, "description", name + " · " + p.get("number"), "reference", txn, "date", now()));
        }
        Object[] bill = bills.get(billKey(p));
        if (service.equals("bill") && bill != null) bill[2] = Math.max(0, (double) bill[2] - amount);
        me.history.add(obj("id", txn, "operator", name, "number", p.get("number"), "amount", (double) amount, "status", "SUCCESS", "date", now()));
        return obj("success", true, "message", upiRef.isEmpty() ? "Payment successful" : "Payment by UPI recorded (" + upiRef + ")", "txn_id", txn, "balance", me.balance);
    }

    void credit(User u, double amount, String description) {
        u.balance += amount;
        u.ledger.add(obj("type", "credit", "amount", amount, "balance", u.balance, "description", description, "reference", "CR" + nextId++, "date", now()));
    }

    Map<String, Object> signIn(User user) {
        if (!user.otpLogin) return session(user);
        String token = UUID.randomUUID().toString();
        loginOtps.put(token, new String[] {user.mobile, sms(user.mobile, "sign-in")});
        return obj("success", true, "otp_required", true, "otp_token", token, "masked", mask(user.mobile), "test_mode", testMode,
            "message", "Enter the OTP sent to " + mask(user.mobile));
    }

    Map<String, Object> session(User user) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, user.mobile);
        return obj("success", true, "token", token, "mobile", user.mobile);
    }

    String sms(String mobile, String what) {
        String code = testMode ? "123456" : String.format("%06d", random.nextInt(1_000_000));
        System.out.println("SMS to " + mobile + ": your " + what + " OTP is " + code);
        return code;
    }

    static String billKey(Map<String, String> p) {
        String extra = p.getOrDefault("extra", "");
        return p.get(p.containsKey("biller") ? "biller" : "operator") + ":" + p.get("number") + (extra.isEmpty() ? "" : ":" + extra);
    }

    static String mask(String mobile) { return "XXXXXX" + mobile.substring(Math.max(0, mobile.length() - 4)); }

    static String now() { return OffsetDateTime.now(ZoneOffset.UTC).format(TIME); }

    static Map<String, Object> fail(String message) { return obj("success", false, "message", message); }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object v) {
        if (v == null) return "null";
        if (v instanceof Number || v instanceof Boolean) return v.toString();
        if (v instanceof Map) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            ((Map<?, ?>) v).forEach((k, x) -> j.add(json(k) + ":" + json(x)));
            return j.toString();
        }
        if (v instanceof List) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            ((List<?>) v).forEach(x -> j.add(json(x)));
            return j.toString();
        }
        return "\"" + v.toString().replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    // The placeholder logo: one solid orange square.
    static byte[] logo() throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(new Color(0xF59E0B));
        g.fillRect(0, 0, 64, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, String type, byte[] body) throws IOException { send(ex, type, body, 200); }

    static void send(HttpExchange ex, String type, byte[] body, int status) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
