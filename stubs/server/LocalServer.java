// Stand-in for the app's backend server: a small in-memory HTTP server (the JDK's
// com.sun.net.httpserver) answering every endpoint the app's API classes call, in the shapes the
// app's parsers read. Accounts, tokens, venues (from seed.json beside this file), tabs, members,
// items, payments, balances, bookings, ratings, cards and uploads live in memory only.
package server;

import billing.BillingService;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalServer {

    // User-tab statuses (UserTab) and tab statuses (Tab).
    static final int PENDING = 1, CONFIRMED = 2, REJECTED = 3, REQUESTED = 4, DENIED = 5, PAID = 6, CANCELLED = 7;
    static final int TAB_OPEN = 1, TAB_ASSIGNED = 2, TAB_CLOSED = 3, TAB_ABANDONED = 5, TAB_LOCKED = 7;
    // Payment types as TabReceipt shows them.
    static final int SPLIT = 1, ITEMS = 2, EVERYTHING = 3, AMOUNT = 6;
    // Notification types as NotificationRouter routes them; 20 tells a member the tab changed.
    static final int NOTE_INVITATION = 1, NOTE_JOIN_REQUEST = 2, NOTE_APPROVED = 3, NOTE_REJECTED = 10, NOTE_TAB_UPDATE = 20;

    private static final Map<Integer, LocalServer> RUNNING = new HashMap<>();
    private static final Gson GSON = new Gson();

    public static class User {
        public int id;
        public String email, password, firstName, lastName, gender, birthDate, imageUrl, countryCode;
        public String mobile, mobileCountryCode, createdAt, referralCode, lastPaymentDate, androidDevice;
        public Integer referrerId;
        public int referrals, diningExperiences;
        public boolean vip, staff, marketing, acceptedTerms;
        public Double latitude, longitude;
        public Long coordinatesSetAt;
        public double totalAmountSaved;
        public long passwordResetRequestedAt;
        public String vipPurchaseToken;
        public final Map<String, String> social = new HashMap<>();
        public final Set<String> usedPromotions = new HashSet<>();
        public final List<Card> cards = new ArrayList<>();
        public final List<Transaction> transactions = new ArrayList<>();
        public final List<Booking> bookings = new ArrayList<>();
        public final List<Notice> notifications = new ArrayList<>();

        public double balance() {
            double sum = 0;
            for (Transaction t : transactions) sum += t.delta;
            return r2(sum);
        }
    }

    public static class Card {
        public int id, expiryMonth, expiryYear, cardType;
        public String label, name, suffix;
        public boolean isDefault;
    }

    public static class Transaction {
        public int id;
        public long createdAt;
        public double delta;
        public String description;
    }

    public static class Booking {
        public int id, venueId, tableSize;
        public long dateTime;
        public boolean confirmed;
    }

    public static class Notice {
        public int id, type, userTabId, tabId;
        public String title, body;
    }

    public static class Tab {
        public int id, venueId, ownerId, status;
        public String code;
        public long createdAt;
        public Integer partySize;
        public final List<Member> members = new ArrayList<>();
        public final List<Item> items = new ArrayList<>();
        public final List<Payment> payments = new ArrayList<>();
        public final List<String> secrets = new ArrayList<>();
        public final List<Rating> ratings = new ArrayList<>();

        public Member member(int userId) {
            for (Member m : members) if (m.userId == userId && active(m.status)) return m;
            return null;
        }
    }

    public static class Member {
        public int id, userId, status;
    }

    public static class Item {
        public int id, quantity, state;
        public String name;
        public double price;
        public Integer paymentId, lockedBy;
    }

    public static class Payment {
        public int id, userId, tabId, venueId, type, payingFor;
        public Integer cardId, tipRecipientId;
        public double share, discount, vipDiscount, gratuity, overTip, creditUsed, amount, charged, cashback, tax;
        public long createdAt;
    }

    public static class Rating {
        public int userTabId, userId, service, ambience, menu;
        public String comment;
    }

    /** An answer other than 200 with a JSON body. */
    private static class Fail extends RuntimeException {
        final int status;
        final JsonObject body;

        Fail(int status, JsonObject body) {
            super(body.toString());
            this.status = status;
            this.body = body;
        }
    }

    private final HttpServer http;
    private final int port;
    private final JsonObject seed;
    private final Map<Integer, JsonObject> venues = new LinkedHashMap<>();
    private final List<User> users = new ArrayList<>();
    private final Map<Integer, Tab> tabs = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<Integer, JsonObject> bills = new HashMap<>();
    private final List<JsonObject> logs = new ArrayList<>();
    private final Map<String, Integer> ids = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private boolean active;

    /**
     * Starts the server on localhost at the port, or returns the one this class already runs there.
     */
    public static synchronized LocalServer start(int port) {
        LocalServer running = RUNNING.get(port);
        if (running != null) return running;
        try {
            running = new LocalServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the server on port " + port, e);
        }
        RUNNING.put(port, running);
        return running;
    }

    public void stop() {
        synchronized (LocalServer.class) {
            http.stop(0);
            RUNNING.remove(port);
        }
    }

    private LocalServer(int port) throws IOException {
        this.port = port;
        try (InputStream in = LocalServer.class.getResourceAsStream("seed.json")) {
            seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        active = seed.get("active").getAsBoolean();
        for (JsonElement v : seed.getAsJsonArray("venues")) {
            venues.put(v.getAsJsonObject().get("id").getAsInt(), v.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = newUser(str(o, "email"), str(o, "password"), str(o, "first_name"), str(o, "last_name"));
            u.referralCode = str(o, "referral_code");
            u.staff = o.has("staff") && o.get("staff").getAsBoolean();
            u.countryCode = str(o, "country_code");
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    // ----- state for tests -----

    public synchronized User findUser(String email) {
        for (User u : users) if (u.email != null && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    public synchronized Tab findTab(int id) {
        return tabs.get(id);
    }

    /** Whether the service still serves this version of the app. */
    public synchronized void setActive(boolean active) {
        this.active = active;
    }

    /** The last code texted to the phone: dial code and number, in any spacing or format. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(digits(phone));
    }

    /** The venue's till puts a dish or drink of its menu on the tab. */
    public synchronized Item addItem(int tabId, String menuItem, int quantity) {
        Tab t = tabs.get(tabId);
        for (JsonElement e : venues.get(t.venueId).getAsJsonArray("menu")) {
            if (e.getAsJsonObject().get("name").getAsString().equals(menuItem)) {
                Item item = new Item();
                item.id = nextId("item");
                item.name = menuItem;
                item.price = e.getAsJsonObject().get("price").getAsDouble();
                item.quantity = quantity;
                t.items.add(item);
                if (t.status == TAB_OPEN) t.status = TAB_ASSIGNED;
                notifyMembers(t, 0, "Tab updated", item.name + " was added to your tab");
                return item;
            }
        }
        throw new IllegalArgumentException(menuItem + " is not on the menu");
    }

    /** The bytes last PUT to an upload address (the download address reads the same). */
    public synchronized byte[] upload(String url) {
        return uploads.get(url.substring(url.lastIndexOf('/') + 1));
    }

    // ----- HTTP -----

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Object reply;
            synchronized (this) {
                reply = dispatch(ex);
            }
            if (reply instanceof byte[]) {
                out = (byte[]) reply;
                type = "image/jpeg";
            } else if (reply instanceof String) {
                out = ((String) reply).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                out = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            status = f.status;
            out = f.body.toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 500;
            out = o("error", String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Object dispatch(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath().replaceFirst("^/v\\d+(?=/)", "");
        byte[] body = readAll(ex.getRequestBody());
        Matcher m;

        if ((m = match(path, "/uploads/([\\w.-]+)")) != null) {
            if (method.equals("PUT")) {
                uploads.put(m.group(1), body);
                return new JsonObject();
            }
            byte[] bytes = uploads.get(m.group(1));
            if (bytes == null) throw new Fail(404, o("error", "No such upload"));
            return bytes;
        }

        if ((m = match(path, "/images/([\\w-]+\\.jpg)")) != null) {
            try (InputStream in = LocalServer.class.getResourceAsStream("images/" + m.group(1))) {
                if (in == null) throw new Fail(404, o("error", "No such image"));
                return readAll(in);
            }
        }

        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        q.putAll(params(new String(body, StandardCharsets.UTF_8)));

        String page = path.substring(1).replaceFirst("\\.html$", "");
        if (seed.getAsJsonObject("pages").has(page)) return seed.getAsJsonObject("pages").get(page).getAsString();

        switch (path) {
            case "/users/authenticate.json": return authenticate(q);
            case "/authentication/valid_email.json": return validEmail(q);
            case "/users.json": return signUp(q);
            case "/users/forgotten_password.json": return passwordReset(q);
            case "/users/sms_verification.json": return sendSmsCode(q);
            case "/users/sms_verification/verify.json": return verifySmsCode(q);
            case "/users/referral_code.json": return staffByCode(q);
            case "/venues.json": return venueList();
            case "/venues/count.json": return venueCount(q);
            case "/status.json": return o("active", active);
            case "/api/1/traveltime/": return travelTime(q);
            case "/logs.json": logs.add(GSON.toJsonTree(q).getAsJsonObject()); return o("success", true);
        }
        if ((m = match(path, "/authentication/(facebook|google)\\.json")) != null) {
            return method.equals("GET") ? socialLogin(m.group(1), q) : socialSignUp(m.group(1), q);
        }
        if ((m = match(path, "/venues/(\\d+)\\.json")) != null) {
            JsonObject v = venues.get(Integer.parseInt(m.group(1)));
            if (v == null) throw new Fail(404, o("error", "Venue not found"));
            return venueJson(v);
        }

        String token = token(ex);
        User u = token != null && tokens.containsKey(token) ? userById(tokens.get(token)) : null;
        if (u == null) throw new Fail(401, o("error", "Please sign in"));

        switch (path) {
            case "/users/me.json": return method.equals("GET") ? me(u, token, q) : updateProfile(u, token, q);
            case "/users/me/nearby.json": return nearby(u, q);
            case "/users/me/image_upload_url.json": return uploadUrl(u, ex);
            // A plain SHA-256 of a fixed prefix and the user id, with no secret key. Intercom's
            // identity verification instead expects an HMAC-SHA256 of the user id keyed with the
            // workspace's secret.
            case "/users/intercom_user_authentication.json": return o("intercom_token", sha256("intercom-" + u.id));
            case "/users/update_referral_code.json": return updateReferralCode(u, token, q);
            case "/users/accept_terms_and_conditions.json": u.acceptedTerms = true; return o("success", true);
            case "/user_balance.json": return o("user_balance", u.balance());
            case "/balance_transactions.json": return balanceJson(u);
            case "/user_promotions.json": return applyCode(u, q.get("code"));
            case "/notifications.json": return popNotifications(u);
            case "/tabs.json": return createTab(u, q);
            case "/payments/summary.json": return summary(u, q);
            case "/payments.json": return method.equals("GET") ? paymentList(u) : pay(u, q);
            // The string is derived from the session token alone. A client token from Braintree's
            // gateway is instead a base64 blob of authorization and configuration data that the
            // Braintree client SDK reads, and this one carries none of it.
            case "/payment_methods/client_token.json": return o("client_token", "client-" + sha256(token).substring(0, 24));
            case "/credit_cards.json": return method.equals("GET") ? o("credit_cards", cardsJson(u)) : saveCard(u, q);
            case "/bookings.json": return method.equals("GET") ? bookingList(u) : requestBooking(u, q);
            case "/bookings/confirm.json": return changeBooking(u, q);
            case "/ratings.json": return rate(u, q);
            case "/vip_purchases.json": return purchase(u, q);
        }
        if ((m = match(path, "/users/(\\d+)/update_device_location\\.json")) != null) {
            if (Integer.parseInt(m.group(1)) != u.id) throw new Fail(403, o("error", "Not your account"));
            setLocation(u, q);
            return o("success", true);
        }
        if ((m = match(path, "/tabs/(\\d+)(?:/(\\w+))?\\.json")) != null) {
            Tab t = tabs.get(Integer.parseInt(m.group(1)));
            if (t == null) throw tabError(37, "That tab could not be found");
            return tabAction(u, t, m.group(2) == null ? "show" : m.group(2), q);
        }
        if ((m = match(path, "/user_tabs/(\\d+)/(\\w+)\\.json")) != null) {
            return userTabAction(u, Integer.parseInt(m.group(1)), m.group(2));
        }
        if ((m = match(path, "/credit_cards/(\\d+)(?:/(\\w+))?\\.json")) != null) {
            return cardAction(u, Integer.parseInt(m.group(1)), m.group(2) == null ? method : m.group(2));
        }
        throw new Fail(404, o("error", "No such endpoint: " + method + " " + path));
    }

    // ----- accounts -----

    private JsonObject authenticate(Map<String, String> q) {
        User u = findUser(q.get("email"));
        if (u == null || u.password == null || !u.password.equals(q.get("password"))) {
            throw new Fail(422, o("error", "The email or password is not correct"));
        }
        return authJson(u, newToken(u));
    }

    private JsonObject validEmail(Map<String, String> q) {
        String email = q.get("email");
        return o("valid", validEmail(email), "taken", email != null && findUser(email) != null);
    }

    private JsonObject signUp(Map<String, String> q) {
        List<String> errors = new ArrayList<>();
        String email = q.get("user[email]"), password = q.get("user[password]");
        if (blank(q.get("user[first_name]"))) errors.add("First name can't be blank");
        if (blank(q.get("user[last_name]"))) errors.add("Last name can't be blank");
        if (!validEmail(email)) errors.add("Email is not valid");
        else if (findUser(email) != null) errors.add("Email has already been taken");
        if (password == null || password.length() < 5) errors.add("Password is too short (5 characters at least)");
        if (!errors.isEmpty()) throw new Fail(422, o("error", errors));
        User u = newUser(email, password, q.get("user[first_name]"), q.get("user[last_name]"));
        u.countryCode = emptyToNull(q.get("user[country_code]"));
        u.marketing = "true".equals(q.get("user[accepts_marketing]"));
        u.mobile = emptyToNull(q.get("user[mobile]"));
        u.mobileCountryCode = dialCode(q.get("user[mobile_country_code]"));
        u.acceptedTerms = true;
        if (!blank(q.get("user[referrer_code]"))) applyCode(u, q.get("user[referrer_code]"));
        return authJson(u, newToken(u));
    }

    /**
     * A social token names its account in a JSON payload, as a Google ID token does: the
     * base64url part holding "sub" or "email" (and "given_name", "family_name").
     */
    private JsonObject socialLogin(String provider, Map<String, String> q) {
        // The payload is read without checking a signature, issuer, audience or expiry. Verifying
        // a real Google ID token rejects one that fails any of those checks, so here any
        // well-formed payload signs in as the account it names.
        JsonObject claims = claims(q.get("token"), "sub", "email");
        User u = claims == null ? null : socialUser(provider, claims);
        return u == null ? new JsonObject() : authJson(u, newToken(u));
    }

    private JsonObject socialSignUp(String provider, Map<String, String> q) {
        JsonObject claims = claims(q.get("token"), "sub", "email");
        if (claims == null) throw new Fail(422, o("error", "The " + provider + " sign-in could not be read"));
        User u = socialUser(provider, claims);
        if (u == null) {
            String email = str(claims, "email");
            if (!validEmail(email)) throw new Fail(422, o("error", "Your " + provider + " account gave no email address"));
            u = newUser(email, null, str(claims, "given_name"), str(claims, "family_name"));
            u.social.put(provider, claims.has("sub") ? str(claims, "sub") : email);
            u.acceptedTerms = true;
            if (!blank(q.get("referral_code"))) applyCode(u, q.get("referral_code"));
        }
        if (q.containsKey("country_code")) u.countryCode = emptyToNull(q.get("country_code"));
        if (q.containsKey("accepts_marketing")) u.marketing = "true".equals(q.get("accepts_marketing"));
        if (!blank(q.get("user[mobile]"))) u.mobile = q.get("user[mobile]");
        if (!blank(q.get("user[mobile_country_code]"))) u.mobileCountryCode = dialCode(q.get("user[mobile_country_code]"));
        return authJson(u, newToken(u));
    }

    private User socialUser(String provider, JsonObject claims) {
        String sub = str(claims, "sub");
        for (User u : users) if (sub != null && sub.equals(u.social.get(provider))) return u;
        User u = str(claims, "email") != null ? findUser(str(claims, "email")) : null;
        if (u != null) u.social.put(provider, sub != null ? sub : u.email);
        return u;
    }

    private JsonObject passwordReset(Map<String, String> q) {
        User u = q.get("email") != null ? findUser(q.get("email")) : null;
        if (u == null) throw new Fail(422, o("error_code", 1, "error", "No account uses that email address"));
        u.passwordResetRequestedAt = now();
        return o("success", true);
    }

    private JsonObject sendSmsCode(Map<String, String> q) {
        String number = digits(q.get("phone_number"));
        if (number.length() < 6) throw new Fail(422, o("error", "Please enter a valid phone number"));
        String code = String.valueOf(1000 + random.nextInt(9000));
        smsCodes.put(digits(q.get("mobile_country_code")) + number, code);
        return o("success", true);
    }

    private JsonObject verifySmsCode(Map<String, String> q) {
        String code = smsCodes.get(digits(q.get("mobile_country_code")) + digits(q.get("phone_number")));
        if (code == null || !code.equals(q.get("verification_code"))) {
            throw new Fail(422, o("error", "The verification code is not correct"));
        }
        return o("success", true);
    }

    private JsonObject staffByCode(Map<String, String> q) {
        for (User s : users) {
            if (s.staff && s.referralCode != null && s.referralCode.equalsIgnoreCase(q.get("referral_code"))) {
                return o("id", s.id, "first_name", s.firstName);
            }
        }
        throw new Fail(422, o("error", "No member of staff has that code"));
    }

    private JsonObject me(User u, String token, Map<String, String> q) {
        setLocation(u, q);
        if (q.containsKey("android_device")) u.androidDevice = q.get("android_device");
        return authJson(u, token);
    }

    private JsonObject updateProfile(User u, String token, Map<String, String> q) {
        List<String> errors = new ArrayList<>();
        String email = q.get("user[email]");
        if (email != null) {
            User other = findUser(email);
            if (!validEmail(email)) errors.add("Email is not valid");
            else if (other != null && other != u) errors.add("Email has already been taken");
        }
        if (q.containsKey("user[first_name]") && blank(q.get("user[first_name]"))) errors.add("First name can't be blank");
        if (q.containsKey("user[last_name]") && blank(q.get("user[last_name]"))) errors.add("Last name can't be blank");
        String birth = emptyToNull(q.get("user[birth_date]"));
        if (birth != null && !birth.matches("\\d{4}-\\d{2}-\\d{2}")) errors.add("Birth date is not valid");
        if (!errors.isEmpty()) throw new Fail(422, o("error", errors));
        if (email != null) u.email = email;
        if (q.containsKey("user[first_name]")) u.firstName = q.get("user[first_name]");
        if (q.containsKey("user[last_name]")) u.lastName = q.get("user[last_name]");
        if (q.containsKey("user[mobile]")) u.mobile = emptyToNull(q.get("user[mobile]"));
        if (q.containsKey("user[mobile_country_code]")) u.mobileCountryCode = dialCode(q.get("user[mobile_country_code]"));
        if (q.containsKey("user[birth_date]")) u.birthDate = birth;
        if (q.containsKey("user[gender]")) u.gender = emptyToNull(q.get("user[gender]"));
        if (q.containsKey("user[image_url]")) u.imageUrl = emptyToNull(q.get("user[image_url]"));
        return authJson(u, token);
    }

    private JsonObject nearby(User u, Map<String, String> q) {
        setLocation(u, q);
        JsonArray list = new JsonArray();
        for (User other : users) {
            if (other != u && u.latitude != null && other.latitude != null
                    && other.coordinatesSetAt >= now() - 3600
                    && metres(u.latitude, u.longitude, other.latitude, other.longitude) <= 5000) {
                list.add(briefJson(other));
            }
        }
        return o("users", list);
    }

    private JsonObject uploadUrl(User u, HttpExchange ex) {
        String url = "http://" + ex.getRequestHeaders().getFirst("Host") + "/uploads/user-" + u.id + "-" + nextId("upload") + ".jpg";
        return o("upload_url", url, "download_url", url);
    }

    private JsonObject updateReferralCode(User u, String token, Map<String, String> q) {
        String code = q.get("referral_code");
        if (code == null || !code.matches("[A-Za-z0-9]{4,20}")) throw new Fail(422, o("error", "A referral code is 4 to 20 letters or digits"));
        for (User other : users) {
            if (other != u && code.equalsIgnoreCase(other.referralCode)) throw new Fail(422, o("error", "That referral code is taken"));
        }
        u.referralCode = code.toUpperCase();
        return authJson(u, token);
    }

    /** A promotion code gives its credit once; another user's referral code credits the referrer, and the user gets cashback on a first payment. */
    private JsonObject applyCode(User u, String code) {
        if (code == null) code = "";
        for (JsonElement e : seed.getAsJsonArray("promotions")) {
            JsonObject p = e.getAsJsonObject();
            if (str(p, "code").equalsIgnoreCase(code)) {
                if (!u.usedPromotions.add(str(p, "code"))) return o("error", "You have already used this code");
                credit(u, p.get("amount").getAsDouble(), str(p, "description"));
                return o("user_referral", false);
            }
        }
        for (User referrer : users) {
            if (code.equalsIgnoreCase(referrer.referralCode)) {
                if (referrer == u) return o("error", "You can't use your own referral code");
                if (u.referrerId != null) return o("error", "You have already used a referral code");
                double amount = seed.get("referral_credit").getAsDouble();
                u.referrerId = referrer.id;
                referrer.referrals++;
                credit(referrer, amount, "Referral credit for " + u.firstName);
                return o("user_referral", true);
            }
        }
        return o("error", "That code is not valid");
    }

    private JsonObject purchase(User u, Map<String, String> q) {
        // The store is asked whether it sold this token, as the real server asks Google Play.
        String token = q.get("google_play_purchase_token");
        if (blank(token) || !BillingService.isPurchaseToken(token)) throw new Fail(422, o("error", "The purchase could not be checked"));
        u.vip = true;
        u.vipPurchaseToken = token;
        return o("success", true);
    }

    private JsonObject popNotifications(User u) {
        JsonArray list = new JsonArray();
        for (Notice n : u.notifications) {
            list.add(o("id", n.id, "notification_type", n.type, "user_tab_id", n.userTabId, "tab_id", n.tabId,
                    "title", n.title, "body", n.body));
        }
        u.notifications.clear();
        return o("notifications", list);
    }

    // ----- venues -----

    /** Journey minutes between "lat,lng" startcoord and endcoord, at a city travel speed of 15 km/h. */
    private JsonObject travelTime(Map<String, String> q) {
        String[] from = String.valueOf(q.get("startcoord")).split(","), to = String.valueOf(q.get("endcoord")).split(",");
        if (from.length != 2 || to.length != 2) throw new Fail(422, o("error", "startcoord and endcoord are lat,lng"));
        double distance = metres(Double.parseDouble(from[0]), Double.parseDouble(from[1]), Double.parseDouble(to[0]), Double.parseDouble(to[1]));
        return o("travel_time_minutes", (int) Math.max(1, Math.ceil(distance / 250)));
    }

    private JsonObject venueList() {
        JsonArray list = new JsonArray();
        for (JsonObject v : venues.values()) list.add(venueJson(v));
        return o("venues", list);
    }

    private JsonObject venueCount(Map<String, String> q) {
        int count = 0;
        for (JsonObject v : venues.values()) {
            if (!digits(q.get("phone")).isEmpty() && digits(str(v, "phone")).equals(digits(q.get("phone")))) count++;
        }
        return o("count", count);
    }

    private JsonObject venueJson(JsonObject v) {
        JsonObject out = v.deepCopy();
        out.remove("menu");
        JsonArray open = new JsonArray();
        for (Tab t : tabs.values()) if (t.venueId == v.get("id").getAsInt() && isOpen(t)) open.add(tabJson(t, null, false));
        out.add("active_tabs", open);
        out.add("cashback", campaigns(v.get("id").getAsInt()));
        return out;
    }

    private JsonArray campaigns(int venueId) {
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("cashback")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("venue_id").getAsInt() == venueId && c.get("start_at").getAsLong() <= now() && c.get("end_at").getAsLong() >= now()) {
                list.add(c);
            }
        }
        return list;
    }

    // ----- tabs -----

    private JsonObject createTab(User u, Map<String, String> q) {
        JsonObject v = venues.get(toInt(q.get("tab[venue_id]")));
        if (v == null || v.get("status").getAsInt() != 1) throw tabError(10, "This venue is not taking tabs");
        setLocation(u, q);
        for (Tab t : tabs.values()) {
            if (t.ownerId == u.id && t.venueId == v.get("id").getAsInt() && isOpen(t)) return tabJson(t, u, false);
        }
        Tab t = new Tab();
        t.id = nextId("tab");
        t.venueId = v.get("id").getAsInt();
        t.ownerId = u.id;
        t.status = TAB_OPEN;
        t.createdAt = now();
        t.code = randomCode(4);
        addMember(t, u, CONFIRMED);
        tabs.put(t.id, t);
        return tabJson(t, u, false);
    }

    private Object tabAction(User u, Tab t, String action, Map<String, String> q) {
        Member mine = t.member(u.id);
        boolean owner = t.ownerId == u.id;
        switch (action) {
            case "show":
                if (mine == null && hadMembership(t, u)) throw tabError(36, "You are no longer on this tab");
                return tabJson(t, u, false);
            case "claim":
                if (mine == null) addMember(t, u, PAID);
                return tabJson(t, u, false);
            case "request_join":
                requireOpen(t);
                if (mine == null) {
                    Member m = addMember(t, u, REQUESTED);
                    notify(userById(t.ownerId), NOTE_JOIN_REQUEST, m, t, "Join request", u.firstName + " asks to join your tab");
                }
                return tabJson(t, u, false);
            case "add_user": {
                requireOpen(t);
                if (!owner) throw tabError(32, "Only the tab's owner can add people");
                User friend = userById(toInt(q.get("user_id")));
                if (friend == null) throw tabError(33, "That person could not be found");
                if (t.member(friend.id) == null) {
                    Member m = addMember(t, friend, PENDING);
                    notify(friend, NOTE_INVITATION, m, t, "Tab invitation", u.firstName + " added you to a tab");
                }
                return tabJson(t, u, false);
            }
            case "remove_user": {
                int userId = toInt(q.get("user_id"));
                Member m = t.member(userId);
                if (m == null) throw tabError(35, "That person is not on this tab");
                if (owner ? userId == u.id : userId != u.id) throw tabError(32, "You can't remove this person");
                leave(t, m);
                return tabJson(t, u, false);
            }
            case "abandon":
                if (!owner) throw tabError(32, "Only the tab's owner can close it");
                if (!t.items.isEmpty() || !t.payments.isEmpty()) throw tabError(34, "This tab has items on it");
                t.status = TAB_ABANDONED;
                return tabJson(t, u, false);
            case "confirm_items":
                requireOpen(t);
                if (mine == null) throw tabError(32, "You are not on this tab");
                List<Item> chosen = items(t, q.get("items"), u);
                for (Item i : t.items) {
                    if (i.state == 1 && Integer.valueOf(u.id).equals(i.lockedBy)) {
                        i.state = 0;
                        i.lockedBy = null;
                    }
                }
                for (Item i : chosen) {
                    i.state = 1;
                    i.lockedBy = u.id;
                }
                return tabJson(t, u, false);
            case "create_invitation":
                if (mine == null || (mine.status != CONFIRMED && mine.status != PAID)) throw tabError(32, "You are not on this tab");
                String secret = randomCode(16);
                t.secrets.add(secret);
                return o("secret", secret);
            case "redeem_invitation":
                if (!t.secrets.contains(q.get("secret"))) throw tabError(30, "This invitation is not valid");
                requireOpen(t);
                if (mine == null) mine = addMember(t, u, CONFIRMED);
                else if (mine.status == PENDING || mine.status == REQUESTED) mine.status = CONFIRMED;
                notifyMembers(t, u.id, "Tab updated", u.firstName + " joined your tab");
                return tabJson(t, u, false);
            case "confirm_and_add_items":
                if (mine != null) leave(t, mine);
                return tabJson(t, u, false);
        }
        throw new Fail(404, o("error", "No such tab action: " + action));
    }

    private JsonObject userTabAction(User u, int memberId, String action) {
        for (Tab t : tabs.values()) {
            for (Member m : t.members) {
                if (m.id != memberId) continue;
                boolean owner = t.ownerId == u.id, self = m.userId == u.id;
                User member = userById(m.userId);
                if ((action.equals("approve") || action.equals("deny")) && owner && m.status == REQUESTED) {
                    m.status = action.equals("approve") ? CONFIRMED : DENIED;
                    notify(member, action.equals("approve") ? NOTE_APPROVED : NOTE_REJECTED, m, t,
                            action.equals("approve") ? "Join request accepted" : "Join request declined",
                            u.firstName + (action.equals("approve") ? " let you join their tab" : " declined your request to join"));
                } else if ((action.equals("confirm") || action.equals("reject")) && self && m.status == PENDING) {
                    m.status = action.equals("confirm") ? CONFIRMED : REJECTED;
                } else if (action.equals("cancel") && (self || owner) && (m.status == PENDING || m.status == REQUESTED)) {
                    m.status = CANCELLED;
                } else {
                    throw tabError(32, "This can't be done to that member of the tab");
                }
                return tabJson(t, u, false);
            }
        }
        throw tabError(35, "That member of a tab could not be found");
    }

    private Member addMember(Tab t, User u, int status) {
        Member m = new Member();
        m.id = nextId("user_tab");
        m.userId = u.id;
        m.status = status;
        t.members.add(m);
        return m;
    }

    private void leave(Tab t, Member m) {
        m.status = CANCELLED;
        for (Item i : t.items) {
            if (i.state == 1 && Integer.valueOf(m.userId).equals(i.lockedBy)) {
                i.state = 0;
                i.lockedBy = null;
            }
        }
    }

    private boolean hadMembership(Tab t, User u) {
        for (Member m : t.members) if (m.userId == u.id) return true;
        return false;
    }

    private void requireOpen(Tab t) {
        if (!isOpen(t)) throw tabError(31, "This tab is no longer open");
    }

    /**
     * The items named by ItemListCodec.encode ("12,15"). An item taken off the tab gives 41, one
     * paid for gives 40, one another member is paying for gives 20.
     */
    private List<Item> items(Tab t, String encoded, User u) {
        List<Item> chosen = new ArrayList<>();
        Matcher m = Pattern.compile("\\d+").matcher(encoded == null ? "" : encoded);
        while (m.find()) {
            int id = Integer.parseInt(m.group());
            Item found = null;
            for (Item i : t.items) if (i.id == id) found = i;
            if (found == null) throw tabError(41, "An item you chose has been taken off the tab");
            if (found.state == 2) throw tabError(40, found.name + " has already been paid for");
            if (found.state == 1 && found.lockedBy != null && found.lockedBy != u.id) throw tabError(20, "The tab has been updated");
            if (!chosen.contains(found)) chosen.add(found);
        }
        return chosen;
    }

    // ----- payments -----

    /** The cost of one payment; for "pay an amount" the amount comes from the summary's bill. */
    private JsonObject quote(User u, Tab t, Map<String, String> q) {
        JsonObject v = venues.get(t.venueId);
        String items = q.containsKey("payment[items]") ? q.get("payment[items]") : q.get("payment[item_ids]");
        JsonObject bill = bills.get(toInt(q.get("payment[bill_id]")));
        if (bill != null && (bill.get("user_id").getAsInt() != u.id || bill.get("tab_id").getAsInt() != t.id)) bill = null;
        double remaining = r2(subtotal(t, false) - paidShare(t));
        int type, payingFor = 0;
        double share;
        List<Item> chosen = new ArrayList<>();
        if (toInt(q.get("payment[party_size]")) > 0) {
            type = SPLIT;
            payingFor = toInt(q.get("payment[party_size]"));
            int splitPaid = 0;
            for (Payment p : t.payments) if (p.type == SPLIT) splitPaid++;
            share = splitPaid + 1 >= payingFor ? remaining : r2(subtotal(t, false) / payingFor);
        } else if (items != null) {
            type = ITEMS;
            chosen = items(t, items, u);
            share = 0;
            for (Item i : chosen) share += i.price * i.quantity;
            payingFor = chosen.size();
        } else if (q.containsKey("payment[pay_an_amount]")) {
            type = AMOUNT;
            String amount = q.get("payment[pay_an_amount]");
            share = amount.equals("true") ? (bill != null ? bill.get("amount").getAsDouble() : 0) : toDouble(amount);
        } else {
            type = EVERYTHING;
            share = remaining;
        }
        share = r2(Math.min(share, remaining));
        if (share <= 0) throw tabError(42, "There is nothing left to pay on this tab");
        double discount = r2(share * v.get("discount_rate").getAsDouble());
        double vipRate = u.vip ? seed.get("vip_discount_rate").getAsDouble() : 0;
        double vipDiscount = r2((share - discount) * vipRate);
        double gratuity = r2((share - discount - vipDiscount) * v.get("gratuity_rate").getAsDouble());
        double base = r2(share - discount - vipDiscount + gratuity);
        double tip = Math.max(0, toDouble(q.get("payment[additional_tip]")));
        double creditAsked = Math.max(0, Math.min(toDouble(q.get("payment[cake_credit]")), u.balance()));
        if (tip == 0) {
            // No tip chosen: the venue's default percentage of what is due without one, rounded up to whole pence.
            double due = r2(base - Math.min(creditAsked, base));
            tip = BigDecimal.valueOf(due).multiply(v.get("default_over_tip").getAsBigDecimal())
                    .divide(BigDecimal.valueOf(100)).setScale(2, RoundingMode.CEILING).doubleValue();
        }
        double credit = r2(Math.min(creditAsked, base + tip));
        // A referred user's first payment earns the referral percentage back.
        double cashback = u.referrerId != null && u.lastPaymentDate == null
                ? r2((share - discount - vipDiscount) * seed.get("referral_cashback_percentage").getAsDouble() / 100) : 0;
        for (JsonElement e : campaigns(t.venueId)) {
            JsonObject c = e.getAsJsonObject();
            if (share >= c.get("min_spend").getAsDouble()) {
                cashback += "percentage".equals(str(c, "cashback_type"))
                        ? r2((share - discount - vipDiscount) * c.get("amount").getAsDouble() / 100) : c.get("amount").getAsDouble();
            }
        }
        double taxRate = v.get("tax_rate").getAsDouble();
        JsonObject out = o("type", type, "paying_for", payingFor, "subtotal", share, "discount", r2(discount + vipDiscount),
                "vip_discount", vipDiscount, "vip_discount_rate", vipRate, "tax", r2(base * taxRate / (1 + taxRate)),
                "gratuity", gratuity, "total", r2(base + tip - credit), "cashback", r2(cashback), "service_charge", base,
                "cake_credit", credit, "additional_tip", r2(tip));
        JsonArray ids = new JsonArray();
        for (Item i : chosen) ids.add(i.id);
        out.add("item_ids", ids);
        return out;
    }

    private JsonObject summary(User u, Map<String, String> q) {
        Tab t = tabs.get(toInt(q.get("payment[tab_id]")));
        if (t == null) throw tabError(37, "That tab could not be found");
        JsonObject quote = quote(u, t, q), bill = bills.get(toInt(q.get("payment[bill_id]")));
        boolean same = bill != null && bill.get("user_id").getAsInt() == u.id && bill.get("tab_id").getAsInt() == t.id;
        int billId = same ? toInt(q.get("payment[bill_id]")) : nextId("bill");
        bills.put(billId, o("user_id", u.id, "tab_id", t.id, "amount", quote.get("subtotal")));
        quote.addProperty("bill_id", billId);
        return quote;
    }

    private JsonObject pay(User u, Map<String, String> q) {
        Tab t = tabs.get(toInt(q.get("payment[tab_id]")));
        if (t == null) throw tabError(37, "That tab could not be found");
        requireOpen(t);
        Member mine = t.member(u.id);
        if (mine == null || (mine.status != CONFIRMED && mine.status != PAID)) throw tabError(32, "You are not on this tab");
        JsonObject quote = quote(u, t, q);
        Card card = null;
        for (Card c : u.cards) if (c.id == toInt(q.get("payment[credit_card_id]"))) card = c;
        if (card == null && quote.get("total").getAsDouble() > 0) throw tabError(43, "Please choose a payment card");
        JsonObject v = venues.get(t.venueId);
        Payment p = new Payment();
        p.id = nextId("payment");
        p.userId = u.id;
        p.tabId = t.id;
        p.venueId = t.venueId;
        p.cardId = card != null ? card.id : null;
        p.type = quote.get("type").getAsInt();
        p.payingFor = quote.get("paying_for").getAsInt();
        p.share = quote.get("subtotal").getAsDouble();
        p.vipDiscount = quote.get("vip_discount").getAsDouble();
        p.discount = r2(quote.get("discount").getAsDouble() - p.vipDiscount);
        p.gratuity = quote.get("gratuity").getAsDouble();
        p.overTip = quote.get("additional_tip").getAsDouble();
        p.creditUsed = quote.get("cake_credit").getAsDouble();
        p.amount = quote.get("service_charge").getAsDouble();
        p.charged = quote.get("total").getAsDouble();
        p.cashback = quote.get("cashback").getAsDouble();
        p.tax = quote.get("tax").getAsDouble();
        p.createdAt = now();
        if (toInt(q.get("payment[additional_tip_user_recipient_id]")) > 0) p.tipRecipientId = toInt(q.get("payment[additional_tip_user_recipient_id]"));
        if (p.type == SPLIT) t.partySize = p.payingFor;
        for (JsonElement id : quote.getAsJsonArray("item_ids")) {
            for (Item i : t.items) if (i.id == id.getAsInt()) markPaid(i, p);
        }
        boolean firstOnTab = true;
        for (Payment other : t.payments) if (other.userId == u.id) firstOnTab = false;
        t.payments.add(p);
        if (p.type == EVERYTHING || paidShare(t) >= subtotal(t, false) - 0.004) {
            for (Item i : t.items) if (i.state != 2) markPaid(i, p);
            t.status = TAB_CLOSED;
        }
        if (p.creditUsed > 0) credit(u, -p.creditUsed, "Credit used at " + str(v, "name"));
        if (p.cashback > 0) credit(u, p.cashback, "Cashback at " + str(v, "name"));
        u.totalAmountSaved = r2(u.totalAmountSaved + p.discount + p.vipDiscount);
        u.lastPaymentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date(p.createdAt * 1000));
        if (firstOnTab) u.diningExperiences++;
        mine.status = PAID;
        notifyMembers(t, u.id, "Tab updated", u.firstName + " paid " + String.format("£%.2f", p.amount));
        return paymentJson(p);
    }

    private void markPaid(Item i, Payment p) {
        i.state = 2;
        i.paymentId = p.id;
        i.lockedBy = null;
    }

    private JsonObject paymentList(User u) {
        JsonArray payments = new JsonArray(), tabList = new JsonArray();
        for (Tab t : tabs.values()) {
            boolean mine = false;
            for (Payment p : t.payments) {
                if (p.userId == u.id) {
                    payments.add(paymentJson(p));
                    mine = true;
                }
            }
            if (mine) tabList.add(tabJson(t, u, false));
        }
        return o("payments", payments, "tabs", tabList);
    }

    // ----- cards -----

    /**
     * A Braintree nonce carries its card in a base64url JSON part: "number" (or "last4" with
     * "card_type"), "expiry_month", "expiry_year" and optionally "cardholder_name".
     */
    private JsonObject saveCard(User u, Map<String, String> q) {
        String nonce = q.containsKey("payment_method_nonce") ? q.get("payment_method_nonce") : q.get("nonce");
        // The card is decoded from the nonce itself and no gateway is called. A real Braintree
        // nonce is an opaque single-use reference that only Braintree's gateway turns into card
        // details, whereas here the same nonce can be saved again and again.
        JsonObject c = claims(nonce, "number", "last4");
        if (c == null) throw new Fail(422, o("error", "The card could not be read"));
        String number = c.has("number") ? digits(str(c, "number")) : "";
        Card card = new Card();
        card.id = nextId("card");
        card.suffix = number.length() >= 4 ? number.substring(number.length() - 4) : str(c, "last4");
        card.cardType = c.has("card_type") ? c.get("card_type").getAsInt() : cardType(number);
        card.expiryMonth = toInt(str(c, "expiry_month"));
        card.expiryYear = toInt(str(c, "expiry_year"));
        if (card.expiryYear < 100) card.expiryYear += 2000;
        card.label = new String[] {"Card", "American Express", "Visa", "Mastercard", "Card", "Card", "Card", "Discover", "Card", "Card", "Maestro"}[card.cardType];
        card.name = c.has("cardholder_name") ? str(c, "cardholder_name") : u.firstName + " " + u.lastName;
        card.isDefault = u.cards.isEmpty();
        u.cards.add(card);
        return cardJson(card);
    }

    private Object cardAction(User u, int id, String action) {
        Card card = null;
        for (Card c : u.cards) if (c.id == id) card = c;
        if (card == null) throw new Fail(404, o("error", "That card could not be found"));
        if (action.equals("set_default")) {
            for (Card c : u.cards) c.isDefault = c == card;
        } else if (action.equals("delete") || action.equals("DELETE")) {
            u.cards.remove(card);
            // As the app does: a deleted default passes to the first card not yet expired.
            for (Card c : u.cards) {
                if (card.isDefault && !YearMonth.now().isAfter(YearMonth.of(c.expiryYear, c.expiryMonth))) {
                    c.isDefault = true;
                    break;
                }
            }
        } else {
            return cardJson(card);
        }
        return o("credit_cards", cardsJson(u));
    }

    private static int cardType(String number) {
        if (number.matches("3[47].*")) return 1;
        if (number.startsWith("4")) return 2;
        if (number.matches("(5[1-5]|2[2-7]).*")) return 3;
        if (number.matches("(6011|65).*")) return 7;
        return 10;
    }

    // ----- bookings and ratings -----

    private JsonObject requestBooking(User u, Map<String, String> q) {
        JsonObject v = venues.get(toInt(q.get("venue_id")));
        if (v == null || !v.get("accepts_booking").getAsBoolean()) {
            throw bookingError("Booking not available", "This venue does not take bookings", "not_bookable");
        }
        Booking b = new Booking();
        b.id = nextId("booking");
        b.venueId = v.get("id").getAsInt();
        setBooking(b, q);
        u.bookings.add(b);
        return o("booking", bookingJson(b));
    }

    private JsonObject changeBooking(User u, Map<String, String> q) {
        for (Booking b : u.bookings) {
            if (b.id == toInt(q.get("id"))) {
                setBooking(b, q);
                b.confirmed = false;
                return o("booking", bookingJson(b));
            }
        }
        throw bookingError("Booking not found", "That booking could not be found", "not_found");
    }

    private void setBooking(Booking b, Map<String, String> q) {
        int size = toInt(q.get("table_size"));
        long time = toInt(q.get("date_time"));
        if (size < 1 || size > 20) throw bookingError("Table size", "Please choose a table for 1 to 20 people", "table_size");
        if (time <= now()) throw bookingError("Date and time", "Please choose a time in the future", "date_time");
        b.tableSize = size;
        b.dateTime = time;
    }

    private JsonObject bookingList(User u) {
        JsonArray list = new JsonArray();
        for (Booking b : u.bookings) list.add(bookingJson(b));
        return o("bookings", list);
    }

    private JsonObject rate(User u, Map<String, String> q) {
        int service = toInt(q.get("rating[service]")), ambience = toInt(q.get("rating[ambience]")), menu = toInt(q.get("rating[menu]"));
        if (service < 1 || service > 5 || ambience < 1 || ambience > 5 || menu < 1 || menu > 5) {
            throw new Fail(422, o("error", "Please rate the service, the ambience and the menu from 1 to 5"));
        }
        int userTabId = toInt(q.get("rating[user_tab_id]"));
        for (Tab t : tabs.values()) {
            for (Member m : t.members) {
                if (m.id == userTabId && m.userId == u.id) {
                    for (Rating r : t.ratings) if (r.userId == u.id) throw new Fail(422, o("error", "You have already rated this visit"));
                    Rating r = new Rating();
                    r.userTabId = userTabId;
                    r.userId = u.id;
                    r.service = service;
                    r.ambience = ambience;
                    r.menu = menu;
                    r.comment = q.get("rating[comment]");
                    t.ratings.add(r);
                    return o("success", true);
                }
            }
        }
        throw new Fail(422, o("error", "You were not on that tab"));
    }

    // ----- JSON shapes the app's parsers read -----

    private JsonObject authJson(User u, String token) {
        JsonObject out = userJson(u);
        out.addProperty("token", token);
        out.add("credit_cards", cardsJson(u));
        Tab active = null;
        JsonArray userTabs = new JsonArray();
        for (Tab t : tabs.values()) {
            Member m = t.member(u.id);
            if (m == null || !isOpen(t)) continue;
            if (m.status == CONFIRMED || m.status == PAID) active = t;
            else userTabs.add(memberJson(t, m));
        }
        // Left out when the user has no open tab: the app clears its stored user tabs whenever
        // active_tab is there.
        if (active != null) out.add("active_tab", tabJson(active, u, true));
        out.add("active_user_tabs", userTabs);
        return out;
    }

    private JsonObject userJson(User u) {
        double in = 0, outgoing = 0;
        for (Transaction t : u.transactions) {
            if (t.delta > 0) in += t.delta;
            else outgoing += t.delta;
        }
        User referrer = u.referrerId != null ? userById(u.referrerId) : null;
        JsonObject out = briefJson(u);
        put(out, "email", u.email, "gender", u.gender, "birth_date", u.birthDate, "mobile", u.mobile,
                "mobile_country_code", u.mobileCountryCode, "created_at", u.createdAt, "last_payment_date", u.lastPaymentDate,
                "referral_code", u.referralCode, "referrer_name", referrer != null ? referrer.firstName : null,
                "referrals", u.referrals, "staff", u.staff, "marketing", u.marketing,
                "has_accepted_terms_and_conditions", u.acceptedTerms,
                "vip_discount_rate", u.vip ? seed.get("vip_discount_rate").getAsDouble() : 0,
                "total_amount_saved", u.totalAmountSaved, "balance", u.balance(), "credit_in", r2(in),
                "credit_out", r2(outgoing), "total_dining_experiences", u.diningExperiences);
        return out;
    }

    /** Never carries "email": the app takes any user object with an email for the signed-in one. */
    private JsonObject briefJson(User u) {
        JsonObject out = o("id", u.id, "first_name", u.firstName, "last_name", u.lastName, "image_url", u.imageUrl,
                "country_code", u.countryCode, "vip", u.vip);
        if (u.coordinatesSetAt != null) {
            put(out, "latest_latitude", u.latitude, "latest_longitude", u.longitude, "coordinates_set_at", u.coordinatesSetAt);
        }
        return out;
    }

    private JsonObject memberJson(Tab t, Member m) {
        User member = userById(m.userId);
        JsonObject out = briefJson(member);
        User owner = userById(t.ownerId);
        put(out, "user_tab_id", m.id, "user_status", m.status, "tab_id", t.id,
                "tab_owners_name", owner.firstName + " " + owner.lastName, "venue_id", t.venueId);
        return out;
    }

    /**
     * Members are listed in "users" (the viewer too); the viewer's own user_tab_id goes on top
     * only in a sign-in's active_tab, the one place the app knows whose it is.
     */
    private JsonObject tabJson(Tab t, User viewer, boolean activeTab) {
        JsonObject v = venues.get(t.venueId);
        double subtotal = subtotal(t, false), discount = r2(subtotal * v.get("discount_rate").getAsDouble());
        double gratuity = r2((subtotal - discount) * v.get("gratuity_rate").getAsDouble());
        double amountDue = r2(subtotal - discount + gratuity), taxRate = v.get("tax_rate").getAsDouble();
        double received = 0, other = 0;
        for (Payment p : t.payments) {
            received += p.amount;
            if (p.type == SPLIT || p.type == AMOUNT) other += p.amount;
        }
        Double split = t.partySize != null ? r2(amountDue / t.partySize) : null;
        JsonObject out = o("id", t.id, "code", t.code, "status", t.status, "venue_id", t.venueId, "owner_id", t.ownerId,
                "created_at", t.createdAt, "party_size", t.partySize, "subtotal", subtotal, "discount_rate",
                v.get("discount_rate"), "gratuity_rate", v.get("gratuity_rate"), "tax_rate", v.get("tax_rate"),
                "discount_amount", discount, "gratuity_amount", gratuity, "tax_amount", r2(amountDue * taxRate / (1 + taxRate)),
                "amount_due", amountDue, "payments_received", r2(received), "other_payments", r2(other),
                "balance", r2(Math.max(0, amountDue - received)), "subtotal_balance", subtotal(t, true),
                "split_amount", t.partySize != null ? amountDue : null, "pay_each", split, "owner", briefJson(userById(t.ownerId)));
        JsonArray members = new JsonArray();
        for (Member m : t.members) if (m.status != REJECTED && m.status != DENIED && m.status != CANCELLED) members.add(memberJson(t, m));
        out.add("users", members);
        if (activeTab) {
            Member m = t.member(viewer.id);
            put(out, "user_tab_id", m.id, "user_status", m.status);
        }
        if (viewer != null) {
            JsonArray payments = new JsonArray(), items = new JsonArray();
            for (Payment p : t.payments) payments.add(paymentJson(p));
            for (Item i : t.items) {
                items.add(o("id", i.id, "tab_id", t.id, "name", i.name, "price", i.price, "quantity", i.quantity,
                        "state", i.state, "payment_id", i.paymentId));
            }
            out.add("payments", payments);
            out.add("items", items);
        }
        return out;
    }

    private JsonObject paymentJson(Payment p) {
        JsonObject v = venues.get(p.venueId);
        return o("id", p.id, "amount", p.amount, "amount_charged", p.charged, "created_at", p.createdAt,
                "credit_card_id", p.cardId, "credit_used", p.creditUsed, "discount_amount", p.discount,
                "over_tip", p.overTip, "paying_for", p.payingFor, "payment_type", p.type, "principle_amount", p.share,
                "subtotal_payment_amount", p.share, "tab_id", p.tabId, "tax_amount", p.tax, "tip", p.gratuity,
                "total_cashback", p.cashback, "user_id", p.userId, "vat_amount", p.tax, "venue_id", p.venueId,
                "venue_image_url", str(v, "list_image"), "venue_name", str(v, "name"),
                "vip_discount_amount", p.vipDiscount, "vip_discount_rate", p.share > 0 ? r2(p.vipDiscount / (p.share - p.discount)) : 0);
    }

    private JsonArray cardsJson(User u) {
        JsonArray list = new JsonArray();
        for (Card c : u.cards) list.add(cardJson(c));
        return list;
    }

    private JsonObject cardJson(Card c) {
        return o("id", c.id, "label", c.label, "name", c.name, "suffix", c.suffix, "expiry_month", c.expiryMonth,
                "expiry_year", c.expiryYear, "default", c.isDefault, "card_type", c.cardType);
    }

    private JsonObject bookingJson(Booking b) {
        return o("id", b.id, "table_size", b.tableSize, "date_time", b.dateTime, "confirmed", b.confirmed, "venue_id", b.venueId);
    }

    private JsonObject balanceJson(User u) {
        JsonObject me = userJson(u);
        JsonArray list = new JsonArray();
        for (int i = u.transactions.size() - 1; i >= 0; i--) {
            Transaction t = u.transactions.get(i);
            list.add(o("id", t.id, "created_at", t.createdAt, "delta", t.delta, "description", t.description));
        }
        return o("credit_in", me.get("credit_in"), "credit_out", me.get("credit_out"), "balance_transactions", list);
    }

    // ----- helpers -----

    private User newUser(String email, String password, String first, String last) {
        User u = new User();
        u.id = nextId("user");
        u.email = email;
        u.password = password;
        u.firstName = first;
        u.lastName = last;
        u.createdAt = iso(now());
        String letters = first == null ? "" : first.replaceAll("[^A-Za-z]", "").toUpperCase();
        do {
            u.referralCode = (letters.length() > 4 ? letters.substring(0, 4) : letters) + (100 + random.nextInt(900));
        } while (referralCodeTaken(u.referralCode));
        users.add(u);
        return u;
    }

    private boolean referralCodeTaken(String code) {
        for (User u : users) if (code.equalsIgnoreCase(u.referralCode)) return true;
        return false;
    }

    private String newToken(User u) {
        String token = randomCode(32);
        tokens.put(token, u.id);
        return token;
    }

    private User userById(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    private void credit(User u, double delta, String description) {
        Transaction t = new Transaction();
        t.id = nextId("transaction");
        t.createdAt = now();
        t.delta = r2(delta);
        t.description = description;
        u.transactions.add(t);
    }

    private void notify(User to, int type, Member m, Tab t, String title, String body) {
        Notice n = new Notice();
        n.id = nextId("notification");
        n.type = type;
        n.userTabId = m != null ? m.id : 0;
        n.tabId = t.id;
        n.title = title;
        n.body = body;
        to.notifications.add(n);
    }

    private void notifyMembers(Tab t, int exceptUserId, String title, String body) {
        for (Member m : t.members) {
            if (m.userId != exceptUserId && (m.status == CONFIRMED || m.status == PAID)) {
                notify(userById(m.userId), NOTE_TAB_UPDATE, m, t, title, body);
            }
        }
    }

    private void setLocation(User u, Map<String, String> q) {
        if (q.get("lat") != null && q.get("long") != null) {
            u.latitude = toDouble(q.get("lat"));
            u.longitude = toDouble(q.get("long"));
            u.coordinatesSetAt = now();
        }
    }

    private double subtotal(Tab t, boolean unpaidOnly) {
        double sum = 0;
        for (Item i : t.items) if (!unpaidOnly || i.state != 2) sum += i.price * i.quantity;
        return r2(sum);
    }

    private double paidShare(Tab t) {
        double sum = 0;
        for (Payment p : t.payments) sum += p.share;
        return r2(sum);
    }

    private static boolean isOpen(Tab t) {
        return t.status == TAB_OPEN || t.status == TAB_ASSIGNED || t.status == TAB_LOCKED;
    }

    private static boolean active(int status) {
        return status == PENDING || status == CONFIRMED || status == REQUESTED || status == PAID;
    }

    private static Fail tabError(int code, String message) {
        return new Fail(422, o("error_code", code, "error", message));
    }

    private static Fail bookingError(String title, String message, String error) {
        return new Fail(422, o("error", o("title", title, "message", message, "error", error)));
    }

    /** The first base64 part of a token that decodes to a JSON object holding one of the keys. */
    private static JsonObject claims(String token, String... keys) {
        if (token == null) return null;
        for (String part : token.split("[.:]")) {
            for (Base64.Decoder decoder : new Base64.Decoder[] {Base64.getUrlDecoder(), Base64.getDecoder()}) {
                try {
                    JsonObject o = new JsonParser().parse(new String(decoder.decode(part), StandardCharsets.UTF_8)).getAsJsonObject();
                    for (String key : keys) if (o.has(key)) return o;
                } catch (RuntimeException ignored) {
                    // not this part
                }
            }
        }
        return null;
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return s;
        }
    }

    private static String token(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null) return null;
        return header.startsWith("Bearer ") ? header.substring(7).trim() : header.trim();
    }

    private static Matcher match(String path, String regex) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static JsonObject o(Object... keyValues) {
        JsonObject out = new JsonObject();
        put(out, keyValues);
        return out;
    }

    /** Null values are left out: to the app's parsers a missing key and null are the same. */
    private static void put(JsonObject out, Object... keyValues) {
        for (int i = 0; i < keyValues.length; i += 2) {
            Object value = keyValues[i + 1];
            if (value != null) {
                out.add((String) keyValues[i], value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
            }
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private int nextId(String kind) {
        int id = ids.getOrDefault(kind, 0) + 1;
        ids.put(kind, id);
        return id;
    }

    private String randomCode(int length) {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) code.append(letters.charAt(random.nextInt(letters.length())));
        return code.toString();
    }

    private static boolean validEmail(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String emptyToNull(String s) {
        return blank(s) ? null : s;
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    /** "+44", " 44" (a raw "+" read as a space) and "44" are one dial code. */
    private static String dialCode(String s) {
        return digits(s).isEmpty() ? null : "+" + digits(s);
    }

    private static int toInt(String s) {
        try {
            return s == null ? 0 : (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double toDouble(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double r2(double d) {
        return Math.round(d * 100.0) / 100.0;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String iso(long seconds) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(seconds * 1000));
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String sha256(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
