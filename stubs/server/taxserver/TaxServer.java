/*
 * Stand-in for the app's server, which can't be had here, and for the outside services it stands
 * on: the /api/v1 endpoints the app calls, the SMS gateway (codes are written to this server's
 * log), Qiniu cloud storage's form upload (checks the upload tokens this server issued and keeps
 * the files), the CDN (serves the kept files), the apk of a newer version, and the back office's
 * invoice review (POST /admin/review). One JDK HttpServer on one port, in-memory data plus the
 * seed file stubs/server/seed.json. The app reaches it through the JVM's proxy settings, so
 * requests are told apart by path and Host header.
 *
 * Run alone: see the README (mvn -q test-compile exec:java ... -Dexec.args="18321 1.0.0").
 */
package taxserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TaxServer {
    public static final int SUCCESS = 0;
    public static final int ERROR = 1;
    public static final int INVALID_TOKEN = 2;

    private static final String ACCESS_KEY = "stand-in-ak";
    private static final String BUCKET = "invoices";
    private static final String CDN_BASE = "http://cdn.taxservice.example/";

    private final Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    private final byte[] secret = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);
    private final Random random = new Random();
    private final HttpServer http;
    private String latestVersion;

    private final JsonObject seed;
    private final Map<Integer, Company> companies = new TreeMap<>();
    private final Map<Integer, Country> countries = new HashMap<>();

    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<Member> members = new ArrayList<>();
    private final List<Invoice> invoices = new ArrayList<>();
    private final List<Attach> attaches = new ArrayList<>();
    private final List<Receipt> receipts = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<JsonObject> proposals = new ArrayList<>();

    static class Company {
        int id;
        String name;
        String nameEn;
        String address;
        String addressEn;
        int countryId;
    }

    static class Country {
        int id;
        String name;
        String sign;
        String currency;
        transient float rate;
    }

    static class Member {
        int id;
        String mobile;
        String password;
        String nickname;
        String email;
        String headImg;
        String token;
        String deviceToken;
        Set<Integer> subscribes = new HashSet<>();
        JsonObject lastAddress;
    }

    static class Invoice {
        int id;
        String invoiceSn;
        int memberId;
        String createTime;
        String updateTime;
        int attachQty;
        int taxQty;
        int status;
    }

    static class Attach {
        int id;
        int invoiceId;
        String fileUrl;
        String invoiceSn;
        float amount;
        float taxAmount;
        int status;
        int companyId;
        int countryId;
    }

    static class Receipt {
        int id;
        String taxReceiptSn;
        int memberId;
        int invoiceId;
        int companyId;
        int countryId;
        int attachQty;
        int taxQty;
        float amount;
        float taxAmount;
        int status;
        boolean canRefund;
        String refundOrderSn;
    }

    static class Order {
        int id;
        String refundOrderSn;
        int memberId;
        int companyId;
        int countryId;
        int orderStatus;
        int taxQty;
        float amount;
        float taxAmount;
        float paymentAmount;
        String contacts;
        String mobile;
        String address;
        String createTime;
        transient List<Receipt> receipts = new ArrayList<>();
    }

    /** An answer that is not a success: the error code and its message. */
    static class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public TaxServer(int port, String latestVersion, File seedFile) throws IOException {
        this.latestVersion = latestVersion;
        seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("companies")) {
            Company company = gson.fromJson(e, Company.class);
            companies.put(company.id, company);
        }
        for (JsonElement e : seed.getAsJsonArray("countries")) {
            Country country = gson.fromJson(e, Country.class);
            country.rate = e.getAsJsonObject().get("rate").getAsFloat();
            countries.put(country.id, country);
        }
        release(latestVersion);
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18321;
        String version = args.length > 1 ? args[1] : "1.0.0";
        File seedFile = new File(args.length > 2 ? args[2] : "stubs/server/seed.json");
        new TaxServer(port, version, seedFile).start();
        System.out.println("stand-in server on port " + port + ", latest version " + version);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** The SMS code last sent to this mobile, as the SMS gateway would deliver it. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** The push device token the member's app bound last. */
    public synchronized String deviceToken(int memberId) {
        return members.get(memberId - 1).deviceToken;
    }

    public synchronized byte[] storedFile(String key) {
        return files.get(key);
    }

    public synchronized List<JsonObject> proposals() {
        return new ArrayList<>(proposals);
    }

    /** Publishes a new version of the app: the version check offers it and the CDN serves its apk. */
    public synchronized void release(String version) {
        latestVersion = version;
        files.put(apkKey(), ("stand-in apk of version " + version).getBytes(StandardCharsets.UTF_8));
    }

    private String apkKey() {
        return "apk/taxrefund-" + latestVersion + ".apk";
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host"));
            byte[] body = readAll(exchange.getRequestBody());
            if (path.startsWith("/api/v1/") || path.startsWith("/admin/")) {
                JsonObject params = params(exchange, body);
                JsonObject answer;
                try {
                    JsonElement data = path.startsWith("/admin/") ? backOffice(path, params) : api(path.substring(8), params);
                    answer = envelope(SUCCESS, "", data);
                } catch (Refusal refusal) {
                    answer = envelope(refusal.code, refusal.getMessage(), null);
                }
                send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (host.startsWith("cdn.") || host.startsWith("cdn-")) {
                byte[] file = files.get(path.substring(1));
                send(exchange, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
            } else if ("POST".equals(exchange.getRequestMethod())) {
                formUpload(exchange, body);
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The query string's parameters, then the JSON body's, in one object. */
    private static JsonObject params(HttpExchange exchange, byte[] body) throws UnsupportedEncodingException {
        JsonObject params = new JsonObject();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.addProperty(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        if (body.length > 0) {
            JsonElement json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                    params.add(entry.getKey(), entry.getValue());
                }
            }
        }
        return params;
    }

    private static JsonObject envelope(int code, String errorMsg, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("error_msg", errorMsg);
        answer.addProperty("debug_msg", code == SUCCESS ? "" : "code " + code + ": " + errorMsg);
        if (data != null) {
            // Left out rather than null: the app's results read data as a JSON object.
            answer.add("data", data);
        }
        return answer;
    }

    private static String str(JsonObject params, String name) {
        JsonElement value = params.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString().trim();
    }

    private static int num(JsonObject params, String name, int fallback) {
        try {
            return Integer.parseInt(str(params, name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String serial(String prefix, int id) {
        return prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", id);
    }

    private static float round2(double value) {
        return Math.round(value * 100) / 100f;
    }

    /** One page of a list: pn counts from 1 (anything lower is the first page), ps rows a page. */
    private static <T> List<T> page(List<T> all, JsonObject params) {
        int ps = Math.max(1, num(params, "ps", 10));
        int from = (Math.max(1, num(params, "pn", 1)) - 1) * ps;
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + ps)));
    }

    // ---------------------------------------------------------------- API

    private JsonElement api(String endpoint, JsonObject p) throws Refusal {
        switch (endpoint) {
            case "auth/validateCode":
                return sendCode(str(p, "mobile"));
            case "auth/register":
                return register(p);
            case "auth/login":
                return login(p);
            case "auth/forget":
                return forget(p);
            case "member/proposal":
                return proposal(p);
            case "company/companyList":
                return companyList(p);
            case "company/companyInfo":
                return companyInfo(p);
            case "system/checkNewVersion":
                return checkNewVersion(p);
            default:
                return memberApi(endpoint, member(p), p);
        }
    }

    /** The endpoints that need a member's id and token. */
    private JsonElement memberApi(String endpoint, Member m, JsonObject p) throws Refusal {
        switch (endpoint) {
            case "member/info":
                return memberInfo(m);
            case "member/update":
                return updateMember(m, p);
            case "member/changePassword":
                if (!m.password.equals(str(p, "old_password"))) throw new Refusal(ERROR, "原密码错误");
                if (str(p, "new_password").isEmpty()) throw new Refusal(ERROR, "新密码不能为空");
                m.password = str(p, "new_password");
                return null;
            case "member/bindMobile":
            case "member/changeMobile":
                return setMobile(m, p);
            case "member/bindUmeng":
                m.deviceToken = str(p, "device_token");
                return null;
            case "member/statistics":
                return statistics(m);
            case "member/reportList":
                return reportList(m, p);
            case "member/companySubscribeList":
                return subscribeList(m, p);
            case "member/subscribe":
                return subscribe(m, p);
            case "index/memberCompanyList":
                return memberCompanyList(m);
            case "file/uploadToken":
                return uploadToken(m);
            case "invoice/invoiceAdd":
                return addInvoice(m, p);
            case "invoice/invoiceList":
                return invoiceList(m, p);
            case "invoice/invoiceInfo":
                return invoiceInfo(m, p);
            case "taxReceipt/taxReceiptList":
                return receiptList(m, p);
            case "refundOrder/preAdd":
                return preAdd(m, p);
            case "refundOrder/add":
                return addOrder(m, p);
            case "refundOrder/refundOrderList":
                return orderList(m, p);
            case "refundOrder/refundOrderInfo":
                return orderInfo(m, p);
            default:
                throw new Refusal(ERROR, "未知接口 " + endpoint);
        }
    }

    private Member member(JsonObject p) throws Refusal {
        int id = num(p, "member_id", -1);
        String token = str(p, "member_token");
        for (Member m : members) {
            if (m.id == id && m.token != null && m.token.equals(token)) {
                return m;
            }
        }
        throw new Refusal(INVALID_TOKEN, "登录已失效，请重新登录");
    }

    private Member byMobile(String mobile) {
        for (Member m : members) {
            if (mobile.equals(m.mobile)) {
                return m;
            }
        }
        return null;
    }

    private JsonElement sendCode(String mobile) throws Refusal {
        if (!mobile.matches("1[3-9]\\d{9}")) throw new Refusal(ERROR, "手机号码格式错误");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        System.out.println("[SMS] " + mobile + " 验证码 " + code);
        return null;
    }

    /** A code is good once, for the mobile it was sent to. */
    private void useCode(String mobile, String code) throws Refusal {
        if (code.isEmpty() || !code.equals(smsCodes.get(mobile))) throw new Refusal(ERROR, "验证码错误");
        smsCodes.remove(mobile);
    }

    private JsonObject tokenInfo(Member m) {
        m.token = UUID.randomUUID().toString();
        JsonObject data = new JsonObject();
        data.addProperty("member_id", m.id);
        data.addProperty("member_token", m.token);
        return data;
    }

    private JsonElement register(JsonObject p) throws Refusal {
        String mobile = str(p, "mobile");
        if (byMobile(mobile) != null) throw new Refusal(ERROR, "该手机号已注册");
        if (str(p, "password").isEmpty()) throw new Refusal(ERROR, "密码不能为空");
        useCode(mobile, str(p, "validate_code"));
        Member m = new Member();
        m.id = members.size() + 1;
        m.mobile = mobile;
        m.password = str(p, "password");
        members.add(m);
        return tokenInfo(m);
    }

    /** Each login gives a new token, so the one given before stops working. */
    private JsonElement login(JsonObject p) throws Refusal {
        Member m = byMobile(str(p, "mobile"));
        if (m == null || !m.password.equals(str(p, "password"))) throw new Refusal(ERROR, "手机号或密码错误");
        return tokenInfo(m);
    }

    private JsonElement forget(JsonObject p) throws Refusal {
        Member m = byMobile(str(p, "mobile"));
        if (m == null) throw new Refusal(ERROR, "该手机号未注册");
        if (str(p, "password").isEmpty()) throw new Refusal(ERROR, "密码不能为空");
        useCode(m.mobile, str(p, "validate_code"));
        m.password = str(p, "password");
        return null;
    }

    private JsonElement memberInfo(Member m) {
        JsonObject data = new JsonObject();
        data.addProperty("mobile", m.mobile);
        data.addProperty("nickname", m.nickname);
        data.addProperty("email", m.email);
        data.addProperty("head_img", m.headImg);
        return data;
    }

    private JsonElement updateMember(Member m, JsonObject p) {
        if (p.has("nickname")) m.nickname = str(p, "nickname");
        if (p.has("email")) m.email = str(p, "email");
        if (p.has("head_img")) m.headImg = str(p, "head_img");
        return memberInfo(m);
    }

    private JsonElement setMobile(Member m, JsonObject p) throws Refusal {
        String mobile = str(p, "mobile");
        Member owner = byMobile(mobile);
        if (owner != null && owner != m) throw new Refusal(ERROR, "该手机号已被其他账号使用");
        useCode(mobile, str(p, "validate_code"));
        m.mobile = mobile;
        return memberInfo(m);
    }

    private JsonElement proposal(JsonObject p) throws Refusal {
        if (str(p, "content").isEmpty()) throw new Refusal(ERROR, "反馈内容不能为空");
        proposals.add(p);
        return null;
    }

    private JsonElement checkNewVersion(JsonObject p) {
        if (compareVersions(latestVersion, str(p, "current_version")) <= 0) {
            return null;
        }
        JsonObject data = new JsonObject();
        data.addProperty("version", latestVersion);
        data.addProperty("apk_url", CDN_BASE + apkKey());
        return data;
    }

    /** Compares dotted versions part by part as numbers: 1.10.0 is newer than 1.9.2. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = part(x, i) - part(y, i);
            if (diff != 0) return diff;
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i]) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- companies

    private JsonObject companyJson(Company company, Member m) {
        JsonObject json = gson.toJsonTree(company).getAsJsonObject();
        json.addProperty("subscribe", m != null && m.subscribes.contains(company.id));
        return json;
    }

    private Member memberById(JsonObject p) {
        int id = num(p, "member_id", -1);
        return id >= 1 && id <= members.size() ? members.get(id - 1) : null;
    }

    private JsonElement companyPage(List<Company> found, Member m, JsonObject p) {
        JsonArray list = new JsonArray();
        for (Company company : page(found, p)) {
            list.add(companyJson(company, m));
        }
        JsonObject data = new JsonObject();
        data.addProperty("company_count", found.size());
        data.add("company_list", list);
        return data;
    }

    /** Keywords match the Chinese or the English name, ignoring case. */
    private JsonElement companyList(JsonObject p) {
        String keywords = str(p, "keywords").toLowerCase();
        List<Company> found = new ArrayList<>();
        for (Company company : companies.values()) {
            if (company.name.toLowerCase().contains(keywords) || company.nameEn.toLowerCase().contains(keywords)) {
                found.add(company);
            }
        }
        return companyPage(found, memberById(p), p);
    }

    private JsonElement companyInfo(JsonObject p) throws Refusal {
        Company company = companies.get(num(p, "id", 0));
        if (company == null) throw new Refusal(ERROR, "公司不存在");
        JsonObject data = new JsonObject();
        data.add("company", companyJson(company, memberById(p)));
        data.add("company_title_list", new JsonArray());
        return data;
    }

    private JsonElement subscribeList(Member m, JsonObject p) {
        List<Company> found = new ArrayList<>();
        for (Company company : companies.values()) {
            if (m.subscribes.contains(company.id)) {
                found.add(company);
            }
        }
        return companyPage(found, m, p);
    }

    /** Follows the company, or unfollows it when it is followed already. */
    private JsonElement subscribe(Member m, JsonObject p) throws Refusal {
        int id = num(p, "id", 0);
        if (!companies.containsKey(id)) throw new Refusal(ERROR, "公司不存在");
        if (!m.subscribes.remove(id)) m.subscribes.add(id);
        return null;
    }

    /** The companies on the member's tax receipts, each entry holding its company. */
    private JsonElement memberCompanyList(Member m) {
        Set<Integer> ids = new HashSet<>();
        JsonArray list = new JsonArray();
        for (Receipt receipt : receipts) {
            if (receipt.memberId == m.id && ids.add(receipt.companyId)) {
                JsonObject entry = new JsonObject();
                entry.addProperty("id", receipt.companyId);
                entry.add("company", companyJson(companies.get(receipt.companyId), m));
                list.add(entry);
            }
        }
        JsonObject data = new JsonObject();
        data.add("company_member_list", list);
        return data;
    }

    // ---------------------------------------------------------------- invoices

    private JsonElement uploadToken(Member m) {
        String key = "invoice/" + m.id + "/" + UUID.randomUUID() + ".jpg";
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", BUCKET + ":" + key);
        policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
        String encodedPolicy = base64(policy.toString().getBytes(StandardCharsets.UTF_8));
        JsonObject data = new JsonObject();
        data.addProperty("key", key);
        data.addProperty("upload_token", ACCESS_KEY + ":" + sign(encodedPolicy) + ":" + encodedPolicy);
        return data;
    }

    private static String base64(byte[] bytes) {
        return Base64.getUrlEncoder().encodeToString(bytes);
    }

    private String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            return base64(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Invoice invoiceOf(Member m, int id) throws Refusal {
        for (Invoice invoice : invoices) {
            if (invoice.id == id && (m == null || invoice.memberId == m.id)) {
                return invoice;
            }
        }
        throw new Refusal(ERROR, "发票不存在");
    }

    private JsonElement addInvoice(Member m, JsonObject p) throws Refusal {
        JsonArray urls = p.has("attach") ? p.getAsJsonArray("attach") : new JsonArray();
        if (urls.size() == 0) throw new Refusal(ERROR, "请上传发票图片");
        Invoice invoice = new Invoice();
        invoice.id = invoices.size() + 1;
        invoice.invoiceSn = serial("FP", invoice.id);
        invoice.memberId = m.id;
        invoice.createTime = now();
        invoice.updateTime = "";
        invoice.attachQty = urls.size();
        invoices.add(invoice);
        for (JsonElement url : urls) {
            Attach attach = new Attach();
            attach.id = attaches.size() + 1;
            attach.invoiceId = invoice.id;
            attach.fileUrl = url.getAsString();
            attaches.add(attach);
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", invoice.id);
        return data;
    }

    /** status -1 lists all, 0 the ones not reviewed, 10 the reviewed ones; newest first. */
    private JsonElement invoiceList(Member m, JsonObject p) {
        int status = num(p, "status", -1);
        List<Invoice> found = new ArrayList<>();
        for (int i = invoices.size() - 1; i >= 0; i--) {
            Invoice invoice = invoices.get(i);
            if (invoice.memberId == m.id && (status == -1 || invoice.status == status)) {
                found.add(invoice);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("invoice_list_count", found.size());
        data.add("invoice_list", gson.toJsonTree(page(found, p)));
        return data;
    }

    private JsonObject attachJson(Attach attach) {
        JsonObject json = gson.toJsonTree(attach).getAsJsonObject();
        if (companies.containsKey(attach.companyId)) json.add("company", gson.toJsonTree(companies.get(attach.companyId)));
        if (countries.containsKey(attach.countryId)) json.add("country", gson.toJsonTree(countries.get(attach.countryId)));
        return json;
    }

    private JsonElement invoiceInfo(Member m, JsonObject p) throws Refusal {
        Invoice invoice = invoiceOf(m, num(p, "invoice_id", 0));
        JsonArray list = new JsonArray();
        for (Attach attach : attaches) {
            if (attach.invoiceId == invoice.id) {
                list.add(attachJson(attach));
            }
        }
        JsonObject data = new JsonObject();
        data.add("invoice", gson.toJsonTree(invoice));
        data.add("attach_list", list);
        return data;
    }

    /**
     * The back office's review of an uploaded invoice: each attachment listed in attach_list as
     * valid gets its invoice number, amounts, company and country and counts as valid (20); the
     * others are invalid (10). The invoice becomes reviewed (10) and its valid attachments one tax
     * receipt of the member, refundable when its tax amount reaches the seed's min_refund_tax.
     */
    private JsonElement backOffice(String path, JsonObject p) throws Refusal {
        if (!"/admin/review".equals(path)) throw new Refusal(ERROR, "未知接口 " + path);
        Invoice invoice = invoiceOf(null, num(p, "invoice_id", 0));
        if (invoice.status != 0) throw new Refusal(ERROR, "发票已审核");
        Map<Integer, JsonObject> reviews = new HashMap<>();
        for (JsonElement e : p.getAsJsonArray("attach_list")) {
            reviews.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        Receipt receipt = new Receipt();
        for (Attach attach : attaches) {
            JsonObject review = reviews.get(attach.id);
            if (attach.invoiceId != invoice.id) continue;
            if (review == null || !review.get("valid").getAsBoolean()) {
                attach.status = 10;
                continue;
            }
            attach.status = 20;
            attach.invoiceSn = str(review, "invoice_sn");
            attach.amount = review.get("amount").getAsFloat();
            attach.taxAmount = review.get("tax_amount").getAsFloat();
            attach.companyId = num(review, "company_id", 0);
            attach.countryId = companies.containsKey(attach.companyId) ? companies.get(attach.companyId).countryId : 0;
            if (receipt.attachQty++ == 0) {
                receipt.companyId = attach.companyId;
                receipt.countryId = attach.countryId;
            }
            receipt.amount = round2(receipt.amount + attach.amount);
            receipt.taxAmount = round2(receipt.taxAmount + attach.taxAmount);
        }
        invoice.status = 10;
        invoice.taxQty = receipt.attachQty;
        invoice.updateTime = now();
        JsonObject data = new JsonObject();
        if (receipt.attachQty > 0) {
            receipt.id = receipts.size() + 1;
            receipt.taxReceiptSn = serial("SP", receipt.id);
            receipt.memberId = invoice.memberId;
            receipt.invoiceId = invoice.id;
            receipt.taxQty = receipt.attachQty;
            receipt.status = 10;
            receipt.canRefund = receipt.taxAmount >= seed.get("min_refund_tax").getAsFloat();
            receipts.add(receipt);
            data.addProperty("tax_receipt_id", receipt.id);
        }
        return data;
    }

    // ---------------------------------------------------------------- Qiniu form upload

    /** Checks the upload token this server issued for the key, then keeps the file under it. */
    private void formUpload(HttpExchange exchange, byte[] body) throws IOException {
        Map<String, byte[]> fields = multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
        String token = fields.containsKey("token") ? new String(fields.get("token"), StandardCharsets.UTF_8) : "";
        String key = fields.containsKey("key") ? new String(fields.get("key"), StandardCharsets.UTF_8) : "";
        String[] parts = token.split(":");
        JsonObject policy = null;
        if (parts.length == 3 && ACCESS_KEY.equals(parts[0]) && sign(parts[2]).equals(parts[1])) {
            policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        JsonObject answer = new JsonObject();
        if (policy == null || !policy.get("scope").getAsString().equals(BUCKET + ":" + key)
                || policy.get("deadline").getAsLong() < System.currentTimeMillis() / 1000 || !fields.containsKey("file")) {
            answer.addProperty("error", "bad token");
            send(exchange, 401, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        files.put(key, fields.get("file"));
        answer.addProperty("key", key);
        // The hash here is the hex of Java's array hash of the bytes, unlike Qiniu, which answers
        // with the file's etag computed by its own content hash.
        answer.addProperty("hash", Integer.toHexString(java.util.Arrays.hashCode(fields.get("file"))));
        exchange.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The parts of a multipart/form-data body by their field names. */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> fields = new HashMap<>();
        if (contentType == null || !contentType.contains("boundary=")) return fields;
        byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headerStart = start + boundary.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, boundary, headerStart);
            if (headerEnd < 0 || next < 0) break;
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt >= 0) {
                String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                fields.put(name, java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2));
            }
            start = next;
        }
        return fields;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- tax receipts and orders

    private JsonObject receiptJson(Receipt receipt) {
        JsonObject json = gson.toJsonTree(receipt).getAsJsonObject();
        json.add("company", gson.toJsonTree(companies.get(receipt.companyId)));
        json.add("country", gson.toJsonTree(countries.get(receipt.countryId)));
        return json;
    }

    /** The member's receipts not yet in an order, of one company or (company_id 0) all. */
    private JsonElement receiptList(Member m, JsonObject p) {
        int companyId = num(p, "company_id", 0);
        List<Receipt> found = new ArrayList<>();
        for (Receipt receipt : receipts) {
            if (receipt.memberId == m.id && receipt.refundOrderSn == null && (companyId == 0 || receipt.companyId == companyId)) {
                found.add(receipt);
            }
        }
        JsonArray list = new JsonArray();
        for (Receipt receipt : page(found, p)) {
            list.add(receiptJson(receipt));
        }
        JsonObject data = new JsonObject();
        data.addProperty("list_count", found.size());
        data.add("list", list);
        return data;
    }

    /** The receipts of id_list: each must be the member's, refundable, in no order yet and of one company. */
    private List<Receipt> refundable(Member m, JsonObject p) throws Refusal {
        List<Receipt> found = new ArrayList<>();
        JsonArray ids = p.has("id_list") ? p.getAsJsonArray("id_list") : new JsonArray();
        for (JsonElement id : ids) {
            Receipt receipt = null;
            for (Receipt r : receipts) {
                if (r.id == id.getAsInt() && r.memberId == m.id) receipt = r;
            }
            if (receipt == null) throw new Refusal(ERROR, "发票不存在");
            if (!receipt.canRefund) throw new Refusal(ERROR, receipt.taxReceiptSn + " 金额不足，不能退税");
            if (receipt.refundOrderSn != null) throw new Refusal(ERROR, receipt.taxReceiptSn + " 已申请退税");
            if (!found.isEmpty() && found.get(0).companyId != receipt.companyId) throw new Refusal(ERROR, "请选择同一公司的发票");
            found.add(receipt);
        }
        if (found.isEmpty()) throw new Refusal(ERROR, "请选择发票");
        return found;
    }

    private JsonElement preAdd(Member m, JsonObject p) throws Refusal {
        JsonArray list = new JsonArray();
        for (Receipt receipt : refundable(m, p)) {
            list.add(receiptJson(receipt));
        }
        JsonObject data = new JsonObject();
        data.add("address", m.lastAddress != null ? m.lastAddress : new JsonObject());
        data.add("list", list);
        return data;
    }

    /**
     * Makes a refund order of the receipts, waiting for the invoices (100). Company and country
     * come from the first receipt; the payment is the tax amount at the country's rate.
     */
    private JsonElement addOrder(Member m, JsonObject p) throws Refusal {
        List<Receipt> chosen = refundable(m, p);
        if (str(p, "contacts").isEmpty() || str(p, "mobile").isEmpty() || str(p, "address").isEmpty()) {
            throw new Refusal(ERROR, "请填写联系人、电话和地址");
        }
        Order order = new Order();
        order.id = orders.size() + 1;
        order.refundOrderSn = serial("TS", order.id);
        order.memberId = m.id;
        order.companyId = chosen.get(0).companyId;
        order.countryId = chosen.get(0).countryId;
        order.orderStatus = 100;
        order.contacts = str(p, "contacts");
        order.mobile = str(p, "mobile");
        order.address = str(p, "address");
        order.createTime = now();
        for (Receipt receipt : chosen) {
            order.taxQty += receipt.attachQty;
            order.amount = round2(order.amount + receipt.amount);
            order.taxAmount = round2(order.taxAmount + receipt.taxAmount);
            receipt.refundOrderSn = order.refundOrderSn;
            order.receipts.add(receipt);
        }
        order.paymentAmount = round2(order.taxAmount * countries.get(order.countryId).rate);
        orders.add(order);
        m.lastAddress = addressJson(order);
        return orderJson(order);
    }

    private static JsonObject addressJson(Order order) {
        JsonObject address = new JsonObject();
        address.addProperty("contacts", order.contacts);
        address.addProperty("mobile", order.mobile);
        address.addProperty("address", order.address);
        return address;
    }

    /** An order as the lists show it: the address as one object. */
    private JsonObject orderJson(Order order) {
        JsonObject json = gson.toJsonTree(order).getAsJsonObject();
        json.add("company", gson.toJsonTree(companies.get(order.companyId)));
        json.add("country", gson.toJsonTree(countries.get(order.countryId)));
        json.add("address", addressJson(order));
        return json;
    }

    /** The member's orders, of one status (-1 all) and one company (0 all); newest first. */
    private JsonElement orderList(Member m, JsonObject p) {
        int status = num(p, "order_status", -1);
        int companyId = num(p, "company_id", 0);
        List<Order> found = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order order = orders.get(i);
            if (order.memberId == m.id && (status == -1 || order.orderStatus == status) && (companyId == 0 || order.companyId == companyId)) {
                found.add(order);
            }
        }
        JsonArray list = new JsonArray();
        for (Order order : page(found, p)) {
            list.add(orderJson(order));
        }
        JsonObject data = new JsonObject();
        data.addProperty("list_count", found.size());
        data.add("list", list);
        return data;
    }

    private JsonElement orderInfo(Member m, JsonObject p) throws Refusal {
        Order order = null;
        for (Order o : orders) {
            if (o.id == num(p, "id", 0) && o.memberId == m.id) order = o;
        }
        if (order == null) throw new Refusal(ERROR, "订单不存在");
        JsonObject detail = gson.toJsonTree(order).getAsJsonObject();
        detail.add("company", gson.toJsonTree(companies.get(order.companyId)));
        detail.add("country", gson.toJsonTree(countries.get(order.countryId)));
        JsonArray status = seed.getAsJsonObject("order_status").getAsJsonArray(String.valueOf(order.orderStatus));
        detail.add("order_status_text", status.get(0));
        detail.add("status_desc", status.get(1));
        JsonArray items = new JsonArray();
        for (Receipt receipt : order.receipts) {
            for (Attach attach : attaches) {
                if (attach.invoiceId == receipt.invoiceId && attach.status == 20) items.add(attachJson(attach));
            }
        }
        JsonObject data = new JsonObject();
        data.add("refund_order", detail);
        data.add("item_list", items);
        return data;
    }

    // ---------------------------------------------------------------- statistics

    private JsonElement statistics(Member m) {
        int invoiceQty = 0, taxQty = 0, orderQty = 0;
        float payment = 0;
        for (Invoice invoice : invoices) {
            if (invoice.memberId == m.id) {
                invoiceQty += invoice.attachQty;
                taxQty += invoice.taxQty;
            }
        }
        for (Order order : orders) {
            if (order.memberId == m.id) {
                orderQty++;
                payment = round2(payment + order.paymentAmount);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("invoice_qty", invoiceQty);
        data.addProperty("tax_qty", taxQty);
        data.addProperty("refund_order_qty", orderQty);
        data.addProperty("payment_amount", payment);
        return data;
    }

    /**
     * One row a month, newest first. report_type invoice: attachments uploaded and the tax amount
     * of the valid ones; refund: orders made and their payment amount.
     */
    private JsonElement reportList(Member m, JsonObject p) {
        TreeMap<String, float[]> rows = new TreeMap<>();
        if ("invoice".equals(str(p, "report_type"))) {
            for (Invoice invoice : invoices) {
                if (invoice.memberId != m.id) continue;
                float[] row = rows.computeIfAbsent(invoice.createTime.substring(0, 7), k -> new float[2]);
                row[0] += invoice.attachQty;
                for (Attach attach : attaches) {
                    if (attach.invoiceId == invoice.id && attach.status == 20) row[1] += attach.taxAmount;
                }
            }
        } else {
            for (Order order : orders) {
                if (order.memberId != m.id) continue;
                float[] row = rows.computeIfAbsent(order.createTime.substring(0, 7), k -> new float[2]);
                row[0]++;
                row[1] += order.paymentAmount;
            }
        }
        List<JsonObject> all = new ArrayList<>();
        for (Map.Entry<String, float[]> entry : rows.descendingMap().entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty("period", entry.getKey());
            row.addProperty("qty", (int) entry.getValue()[0]);
            row.addProperty("amount", round2(entry.getValue()[1]));
            all.add(row);
        }
        JsonObject data = new JsonObject();
        data.addProperty("report_count", all.size());
        data.add("report_list", gson.toJsonTree(page(all, p)));
        return data;
    }
}
