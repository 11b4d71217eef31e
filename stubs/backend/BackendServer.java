// Stand-in for the app's own backend server (its REST API), FCM's legacy push sender and Stripe, which can't be had here (see the class comment).
package backend;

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
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

/**
 * Stand-in for three outside services the app talks to, which can't be had here:
 * <ul>
 * <li>the app's own REST API (base Constants.BASE_URL = http://127.0.0.1:PORT/wave/api/): accounts
 * and sessions, catalog, posts, orders, follows, memberships and points, Stripe id, ratings, every
 * ApiInterface method the app calls, answering {status, message, data} as networks.CommonResponse
 * reads it (status "200" on success; any other status carries the message the app shows);</li>
 * <li>the REST API's push relay (Constants.PUSH_URL = push/send), which a real backend forwards to
 * FCM's legacy send endpoint with the server key it keeps: a signed-in user's push is recorded
 * ({@link #pushes()}) and answered as FCM answers it; nothing is delivered further;</li>
 * <li>Stripe (Constants.STRIPE_URL = /stripe/): the Connect authorize page and token exchange
 * (oauth/token gives a stripe_user_id for a code not seen before), and card charges (v1/charges),
 * which {@link #chargeApprover} decides: it declines everything unless a test installs another.</li>
 * </ul>
 * State lives in memory and comes only from the app's own calls; the only data held from the
 * start are the categories and the membership levels.
 * <p>
 * Points rule: when a seller completes an order, the buyer and the seller each earn
 * (order total in whole dollars) x membership_points_perdollar of their own membership
 * (Basic 1, Premium 2). Upgrading to a membership spends its membership_points.
 * <p>
 * The "token" (or "x-access-token") header names the user. For the read-only post lists and item
 * details a user id in that slot (MyPosts shows another user's posts that way) answers for that
 * user. In order lists order_user_id is the other party (the seller in placed orders, the buyer
 * in received ones) and order_rating is the rating the caller's side gave.
 */
public class BackendServer {

    public static final int PORT = Integer.getInteger("wave.port", 8089);
    /** Decides card charges; declines everything (unpaid) unless a test installs an approver. */
    public static volatile ChargeApprover chargeApprover = form -> false;

    static final String OPEN = "2", COMPLETED = "1", CANCEL_BY_SELLER = "3", CANCEL_BY_BUYER = "4";
    private static final Object LOCK = new Object();
    private static final Gson GSON = new Gson();
    private static HttpServer server;

    // ---------------------------------------------------------------- state
    static final class User {
        String id, email, password, firstName = "", lastName = "", phone = "", image = "";
        String stripeId = "", skipStripe = "0", membership = "1";
        long points;
        double ratingSum;
        int ratingCount;
    }

    static final class Item {
        long id;
        String authorId, name, price, description, categoryId, postType;
        int quantity;
        boolean published = true;
        List<String> images = new ArrayList<>(), availability = new ArrayList<>();
    }

    static final class Line {
        String detailId, itemId, name, price, image, pickup;
        int qty;
    }

    static final class Order {
        String id, buyerId, sellerId, status = OPEN, payment, paymentId, transactionId;
        long placedAt;
        List<Line> lines = new ArrayList<>();
        String buyerRating, sellerRating; // rating given by the buyer / by the seller
    }

    static final class Category {
        long id;
        String name, admin, sort;
    }

    static final class Membership {
        String id, name, points, perDollar, description;
    }

    static final class StoredFile {
        String type;
        byte[] bytes;
    }

    private static final Map<String, User> users = new LinkedHashMap<>();
    private static final Map<String, String> sessions = new HashMap<>();
    private static final Map<Long, Item> items = new LinkedHashMap<>();
    private static final Map<String, Order> orders = new LinkedHashMap<>();
    private static final Set<String> follows = new LinkedHashSet<>(); // "follower>followed"
    private static final List<Category> categories = new ArrayList<>();
    private static final List<Membership> memberships = new ArrayList<>();
    private static final Map<String, StoredFile> files = new HashMap<>();
    private static final List<JsonObject> pushes = new ArrayList<>();
    private static final List<JsonObject> charges = new ArrayList<>();
    private static final Set<String> usedCodes = new LinkedHashSet<>();
    private static long nextId = 1;

    static {
        reset();
    }

    /** Empties all state the app's calls built and puts back the categories and memberships. */
    public static void reset() {
        synchronized (LOCK) {
            users.clear(); sessions.clear(); items.clear(); orders.clear(); follows.clear();
            files.clear(); pushes.clear(); charges.clear(); usedCodes.clear(); categories.clear();
            memberships.clear();
            nextId = 1;
            category("School Supplies", "1", "1");
            category("Books", "1", "2");
            category("Electronics", "1", "3");
            category("Furniture", "0", "1");
            category("Clothing", "0", "2");
            membership("1", "Basic", "0", "1", "List items for sale++Buy from other students++1 point per dollar");
            membership("2", "Premium", "100", "2",
                    "Your items shown first on the home page++2 points per dollar++Premium badge");
            membership("3", "Gold", "300", "3", "Everything in Premium++3 points per dollar++Gold badge");
            membership("4", "Platinum", "600", "4", "Everything in Gold++4 points per dollar++Priority support");
        }
    }

    private static void category(String name, String admin, String sort) {
        Category c = new Category();
        c.id = nextId++; c.name = name; c.admin = admin; c.sort = sort;
        categories.add(c);
    }

    private static void membership(String id, String name, String points, String perDollar, String description) {
        Membership m = new Membership();
        m.id = id; m.name = name; m.points = points; m.perDollar = perDollar; m.description = description;
        memberships.add(m);
    }

    // ---------------------------------------------------------------- accessors for tests
    /** Every push the app sent to push/send, as the JSON body it posted. */
    public static List<JsonObject> pushes() {
        synchronized (LOCK) { return new ArrayList<>(pushes); }
    }

    /** Every card charge attempt: the form fields plus "approved". */
    public static List<JsonObject> charges() {
        synchronized (LOCK) { return new ArrayList<>(charges); }
    }

    /** Users as UserModel JSON, plus password-free account fields (points, membership_id). */
    public static List<JsonObject> users() {
        synchronized (LOCK) {
            List<JsonObject> out = new ArrayList<>();
            for (User u : users.values()) {
                JsonObject o = userJson(u);
                o.addProperty("points", u.points);
                o.addProperty("user_rating", rating(u));
                out.add(o);
            }
            return out;
        }
    }

    /** All items (published or not) as Items JSON, plus "published" and the "availability" slots. */
    public static List<JsonObject> items() {
        synchronized (LOCK) {
            List<JsonObject> out = new ArrayList<>();
            for (Item i : items.values()) {
                JsonObject o = itemJson(i);
                o.addProperty("published", i.published);
                o.add("availability", GSON.toJsonTree(i.availability));
                out.add(o);
            }
            return out;
        }
    }

    /** All orders as PlacedOrderData JSON seen by the seller, plus buyer_id and seller_id. */
    public static List<JsonObject> orders() {
        synchronized (LOCK) {
            List<JsonObject> out = new ArrayList<>();
            for (Order o : orders.values()) {
                JsonObject j = orderJson(o, o.sellerId);
                j.addProperty("buyer_id", o.buyerId);
                j.addProperty("seller_id", o.sellerId);
                out.add(j);
            }
            return out;
        }
    }

    // ---------------------------------------------------------------- start
    /** Starts the server once on 127.0.0.1:wave.port; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) return;
        // Started from a daemon thread so the server's own dispatcher thread is a daemon too and
        // does not keep a test JVM alive.
        final Object[] result = new Object[1];
        Thread t = new Thread(() -> {
            try {
                HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
                s.createContext("/", BackendServer::handle);
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread th = new Thread(r, "backend-stand-in");
                    th.setDaemon(true);
                    return th;
                }));
                s.start();
                result[0] = s;
            } catch (IOException e) {
                result[0] = e;
            }
        }, "backend-start");
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (result[0] instanceof IOException) {
            throw new IllegalStateException("backend stand-in cannot listen on 127.0.0.1:" + PORT, (IOException) result[0]);
        }
        server = (HttpServer) result[0];
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + PORT
                + "/ (/wave/api/, /stripe/)");
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- HTTP plumbing
    static final class Part {
        String name, filename, type;
        byte[] bytes;
    }

    static final class Req {
        String method, path, token;
        byte[] body;
        final Map<String, String> p = new LinkedHashMap<>();
        final Map<String, List<Part>> files = new LinkedHashMap<>();

        String get(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }
    }

    static final class Answer {
        final int http;
        final String type;
        final byte[] body;

        Answer(int http, String type, byte[] body) {
            this.http = http; this.type = type; this.body = body;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        Answer a;
        try {
            Req r = parse(ex);
            synchronized (LOCK) {
                a = route(r);
            }
        } catch (RuntimeException e) {
            a = api("500", "Something went wrong: " + e, null);
        }
        ex.getResponseHeaders().set("Content-Type", a.type);
        ex.sendResponseHeaders(a.http, a.body.length == 0 ? -1 : a.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(a.body);
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        String tok = ex.getRequestHeaders().getFirst("token");
        if (tok == null) tok = ex.getRequestHeaders().getFirst("x-access-token");
        r.token = tok == null ? "" : tok.trim();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) form(q, r.p);
        try (InputStream in = ex.getRequestBody()) {
            r.body = in.readAllBytes();
        }
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        ct = ct == null ? "" : ct;
        if (ct.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
            form(new String(r.body, StandardCharsets.UTF_8), r.p);
        } else if (ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            multipart(r, ct);
        }
        return r;
    }

    private static void form(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data: text parts go to r.p, file parts (those with a filename) to r.files. */
    private static void multipart(Req r, String ct) {
        String boundary = null;
        for (String piece : ct.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = piece.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] b = r.body;
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int next = indexOf(b, delim, start);
            if (next < 0) break;
            int end = next - 2; // CRLF before the next boundary
            int headerEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > end) break;
            String headers = new String(b, start, headerEnd - start, StandardCharsets.UTF_8);
            Part part = new Part();
            part.bytes = java.util.Arrays.copyOfRange(b, headerEnd + 4, Math.max(end, headerEnd + 4));
            for (String h : headers.split("\r\n")) {
                String lower = h.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    part.name = attr(h, "name");
                    part.filename = attr(h, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.type = h.substring(13).trim();
                }
            }
            if (part.name != null) {
                if (part.filename != null) {
                    r.files.computeIfAbsent(part.name, k -> new ArrayList<>()).add(part);
                } else {
                    r.p.put(part.name, new String(part.bytes, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attr(String header, String name) {
        for (String piece : header.split(";")) {
            piece = piece.trim();
            if (piece.startsWith(name + "=")) {
                String v = piece.substring(name.length() + 1);
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static Answer api(String status, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        o.add("data", data == null ? new JsonObject() : data);
        return json(200, o);
    }

    private static Answer ok(String message, JsonElement data) {
        return api("200", message, data);
    }

    private static Answer fail(String status, String message) {
        return api(status, message, null);
    }

    private static Answer json(int http, JsonElement o) {
        return new Answer(http, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- routing
    private static Answer route(Req r) {
        String path = r.path;
        if (path.startsWith("/files/")) return file(path.substring(7));
        if (path.equals("/stripe/express/oauth/authorize")) return authorizePage(r);
        if (path.equals("/stripe/oauth/token")) return stripeToken(r);
        if (path.equals("/stripe/v1/charges")) return charge(r);
        if (!path.startsWith("/wave/api/")) return new Answer(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        String a = path.substring("/wave/api/".length());
        switch (a) {
            case "user/signup": return signup(r);
            case "user/login": return login(r);
            case "user/forgot-password": return forgotPassword(r);
            default: break;
        }
        boolean readOnlyForOthers = a.startsWith("posts/") || a.startsWith("items/details/");
        User me = caller(r, readOnlyForOthers);
        if (me == null) return fail("401", "Your session has expired. Please log in again.");
        if (a.equals("push/send")) return push(r);
        if (a.startsWith("items/category/")) return categoryItems(me, a.substring(15));
        if (a.startsWith("items/details/")) return details(a.substring(14));
        switch (a) {
            case "user/change-password": return changePassword(me, r);
            case "user/profile": return profile(me, r);
            case "user/update-profile": return updateProfile(me, r);
            case "user/add-stripe-id": return addStripeId(me, r);
            case "user/rate-user": return rateUser(me, r);
            case "user/all-profiles": return allProfiles(me);
            case "items/filter-data": return filterData();
            case "items/home": case "items/search": case "items/filter": return listItems(r);
            case "items/availability": return availability(r);
            case "items/publish": return publish(me, r);
            case "items/unpublish": return unpublish(me, r);
            case "posts/for-sale": return posts(me, "sale");
            case "posts/wanted": return posts(me, "wanted");
            case "posts/in-process": return posts(me, "process");
            case "posts/sold": return posts(me, "sold");
            case "posts/bought": return posts(me, "bought");
            case "orders/place": return placeOrder(me, r);
            case "orders/placed": return orderList(me, true);
            case "orders/received": return orderList(me, false);
            case "orders/items": return orderItems(me, r);
            case "orders/update-status": return updateOrderStatus(me, r);
            case "follow/insert": return follow(me, r, true);
            case "follow/delete": return follow(me, r, false);
            case "follow/following": return followList(me, r, true);
            case "follow/followers": return followList(me, r, false);
            case "membership/list": return memberData(me);
            case "membership/upgrade": return upgrade(me, r);
            default: return fail("404", "Unknown request: " + a);
        }
    }

    private static User caller(Req r, boolean userIdAllowed) {
        String id = sessions.get(r.token);
        if (id == null && userIdAllowed && users.containsKey(r.token)) id = r.token;
        return id == null ? null : users.get(id);
    }

    // ---------------------------------------------------------------- JSON of the app's models
    private static String fullName(User u) {
        return (u.firstName + " " + u.lastName).trim();
    }

    private static JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("email", u.email);
        o.addProperty("firstName", u.firstName);
        o.addProperty("lastName", u.lastName);
        o.addProperty("phone", u.phone);
        o.addProperty("image", u.image);
        o.addProperty("stripe_connect_id", u.stripeId);
        o.addProperty("skip_stripe_id", u.skipStripe);
        o.addProperty("membership_id", u.membership);
        return o;
    }

    private static JsonObject itemJson(Item i) {
        User a = users.get(i.authorId);
        JsonObject o = new JsonObject();
        o.addProperty("item_id", i.id);
        o.addProperty("name", i.name);
        o.addProperty("price", i.price);
        o.addProperty("image", i.images.isEmpty() ? "" : i.images.get(0));
        o.addProperty("item_all_images", String.join(",", i.images));
        o.addProperty("item_description", i.description);
        o.addProperty("item_post_type", i.postType);
        o.addProperty("item_quantity", String.valueOf(i.quantity));
        o.addProperty("category_id", i.categoryId);
        o.addProperty("author", a == null ? "" : fullName(a));
        o.addProperty("author_id", i.authorId);
        o.addProperty("membership_id", a == null ? "1" : a.membership);
        return o;
    }

    private static JsonObject categoryJson(Category c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("name", c.name);
        o.addProperty("image", "");
        o.addProperty("is_admin_cat", c.admin);
        o.addProperty("sort_position", c.sort);
        o.add("subcategory", new JsonArray());
        return o;
    }

    private static JsonArray categoriesJson() {
        JsonArray a = new JsonArray();
        for (Category c : categories) a.add(categoryJson(c));
        return a;
    }

    private static String rating(User u) {
        return u.ratingCount == 0 ? "0" : String.format(Locale.ROOT, "%.1f", u.ratingSum / u.ratingCount);
    }

    private static String money(double d) {
        return String.format(Locale.ROOT, "%.2f", d);
    }

    private static double total(Order o) {
        double t = 0;
        for (Line l : o.lines) t += Double.parseDouble(l.price) * l.qty;
        return t;
    }

    /** PlacedOrderData as seen by viewerId (buyer or seller). */
    private static JsonObject orderJson(Order o, String viewerId) {
        boolean buyerView = o.buyerId.equals(viewerId);
        User buyer = users.get(o.buyerId), seller = users.get(o.sellerId);
        JsonObject j = new JsonObject();
        JsonArray lines = new JsonArray();
        List<String> names = new ArrayList<>();
        for (Line l : o.lines) {
            JsonObject x = new JsonObject();
            x.addProperty("order_id", o.id);
            x.addProperty("order_detail_id", l.detailId);
            x.addProperty("order_item_id", l.itemId);
            x.addProperty("order_item_name", l.name);
            x.addProperty("order_item_price", l.price);
            x.addProperty("order_item_image", l.image);
            x.addProperty("order_user_id", o.buyerId);
            x.addProperty("order_item_user_id", o.sellerId);
            x.addProperty("order_item_status", o.status);
            x.addProperty("order_item_qty", String.valueOf(l.qty));
            x.addProperty("user_fullName", fullName(seller));
            x.addProperty("pickup", l.pickup);
            lines.add(x);
            names.add(l.name);
        }
        j.add("items", lines);
        j.addProperty("order_user_id", buyerView ? o.sellerId : o.buyerId);
        j.addProperty("order_id", o.id);
        j.addProperty("order_status", o.status);
        j.addProperty("payment_status", o.payment);
        j.addProperty("placed_at", o.placedAt);
        j.addProperty("order_placed_by", fullName(buyer));
        j.addProperty("price", money(total(o)));
        j.addProperty("items_name", String.join(", ", names));
        j.addProperty("order_image", o.lines.isEmpty() ? "" : o.lines.get(0).image);
        String given = buyerView ? o.buyerRating : o.sellerRating;
        j.addProperty("order_rating", given == null ? "0" : given);
        return j;
    }

    private static JsonObject followUserJson(User me, User u) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", Integer.parseInt(u.id));
        o.addProperty("name", fullName(u));
        o.addProperty("image", u.image);
        o.addProperty("status", follows.contains(me.id + ">" + u.id) ? 1 : 0);
        List<String> recent = items.values().stream()
                .filter(i -> i.published && i.authorId.equals(u.id))
                .sorted(Comparator.comparingLong((Item i) -> i.id).reversed())
                .limit(3).map(i -> i.name).collect(Collectors.toList());
        o.addProperty("recent_items", String.join(", ", recent));
        return o;
    }

    private static Membership membershipOf(String id) {
        for (Membership m : memberships) if (m.id.equals(id)) return m;
        return memberships.get(0);
    }

    // ---------------------------------------------------------------- accounts
    private static boolean emailLike(String e) {
        return e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static User byEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    private static JsonObject session(User u) {
        String token = "tok_" + UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u.id);
        JsonObject d = new JsonObject();
        d.add("user", userJson(u));
        d.addProperty("token", token);
        return d;
    }

    private static Answer signup(Req r) {
        String email = r.get("email"), pwd = r.p.getOrDefault("pwd", ""), confirm = r.p.getOrDefault("confirm_pwd", "");
        if (!emailLike(email)) return fail("400", "Please enter a valid email address.");
        if (pwd.isEmpty()) return fail("400", "Please enter a password.");
        if (!pwd.equals(confirm)) return fail("400", "Password and confirm password do not match.");
        if (byEmail(email) != null) return fail("409", "An account with this email already exists.");
        User u = new User();
        u.id = String.valueOf(nextId++);
        u.email = email;
        u.password = pwd;
        users.put(u.id, u);
        return ok("Your account has been created.", session(u));
    }

    private static Answer login(Req r) {
        User u = byEmail(r.get("email"));
        if (u == null || !u.password.equals(r.p.getOrDefault("password", ""))) {
            return fail("401", "Invalid email or password.");
        }
        return ok("Logged in successfully.", session(u));
    }

    private static Answer forgotPassword(Req r) {
        User u = byEmail(r.get("email"));
        if (u == null) return fail("404", "No account is registered with this email.");
        return ok("A password reset link has been sent to " + u.email + ".", null);
    }

    private static Answer changePassword(User me, Req r) {
        String old = r.p.getOrDefault("oldPassword", ""), neu = r.p.getOrDefault("newPassword", "");
        if (!me.password.equals(old)) return fail("400", "Your old password is incorrect.");
        if (neu.isEmpty()) return fail("400", "Please enter a new password.");
        me.password = neu;
        return ok("Your password has been changed.", null);
    }

    private static Answer profile(User me, Req r) {
        String id = r.get("user_id").isEmpty() ? me.id : r.get("user_id");
        User u = users.get(id);
        if (u == null) return fail("404", "User not found.");
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("firstName", u.firstName);
        o.addProperty("lastName", u.lastName);
        o.addProperty("email", u.email);
        o.addProperty("phoneNumber", u.phone);
        o.addProperty("profileImage", u.image);
        o.addProperty("membership_level", membershipOf(u.membership).name);
        o.addProperty("followings_count", String.valueOf(follows.stream().filter(f -> f.startsWith(u.id + ">")).count()));
        o.addProperty("followers_count", String.valueOf(follows.stream().filter(f -> f.endsWith(">" + u.id)).count()));
        o.addProperty("rewards_points", String.valueOf(u.points));
        o.addProperty("user_rating", rating(u));
        boolean higher = memberships.stream().anyMatch(m -> Integer.parseInt(m.id) > Integer.parseInt(u.membership));
        o.addProperty("upgradeAvail", higher ? 1 : 0);
        o.addProperty("status", follows.contains(me.id + ">" + u.id) ? 1 : 0);
        return ok("Profile", o);
    }

    /** Both the form post (updateProfile) and EditProfile's multipart post with a picture. */
    private static Answer updateProfile(User me, Req r) {
        if (r.p.containsKey("first_name")) me.firstName = r.get("first_name");
        if (r.p.containsKey("last_name")) me.lastName = r.get("last_name");
        if (r.p.containsKey("phone")) me.phone = r.get("phone");
        List<Part> pics = r.files.get("profileImage");
        if (pics != null && !pics.isEmpty() && pics.get(0).bytes.length > 0) me.image = keep(pics.get(0));
        JsonObject d = userJson(me);
        d.addProperty("profileImage", me.image);
        return ok("Your profile has been updated.", d);
    }

    private static Answer addStripeId(User me, Req r) {
        String id = r.get("stripe_connect_id");
        String skip = r.get("skip_stripe_id");
        if (id.isEmpty() && !"1".equals(skip)) return fail("400", "Please connect a Stripe account.");
        if (!id.isEmpty()) me.stripeId = id;
        if (!skip.isEmpty()) me.skipStripe = skip;
        return ok(id.isEmpty() ? "You can add a seller account later." : "Your seller account has been added.", userJson(me));
    }

    private static Answer rateUser(User me, Req r) {
        Order o = orders.get(r.get("order_id"));
        if (o == null) return fail("404", "Order not found.");
        if (!me.id.equals(o.buyerId) && !me.id.equals(o.sellerId)) return fail("403", "This is not your order.");
        String other = me.id.equals(o.buyerId) ? o.sellerId : o.buyerId;
        if (!other.equals(r.get("user_id"))) return fail("400", "You can only rate the other party of this order.");
        double value;
        try {
            value = Double.parseDouble(r.get("rating"));
        } catch (NumberFormatException e) {
            return fail("400", "Please choose a rating.");
        }
        if (value <= 0 || value > 5) return fail("400", "Please choose a rating from 1 to 5.");
        boolean byBuyer = me.id.equals(o.buyerId);
        if ((byBuyer ? o.buyerRating : o.sellerRating) != null) return fail("409", "You have already rated this order.");
        String text = String.format(Locale.ROOT, "%.1f", value);
        if (byBuyer) o.buyerRating = text; else o.sellerRating = text;
        User u = users.get(other);
        u.ratingSum += value;
        u.ratingCount++;
        JsonObject d = new JsonObject();
        d.addProperty("order_id", o.id);
        d.addProperty("order_rating", text);
        d.addProperty("user_id", u.id);
        d.addProperty("user_rating", rating(u));
        return ok("Thank you for your rating.", d);
    }

    private static Answer allProfiles(User me) {
        JsonArray a = new JsonArray();
        for (User u : users.values()) if (!u.id.equals(me.id)) a.add(followUserJson(me, u));
        JsonObject d = new JsonObject();
        d.add("following", a);
        return ok("Profiles", d);
    }

    // ---------------------------------------------------------------- follows
    private static Answer follow(User me, Req r, boolean insert) {
        User u = users.get(r.get("follower_id"));
        if (u == null) return fail("404", "User not found.");
        if (u.id.equals(me.id)) return fail("400", "You cannot follow yourself.");
        String key = me.id + ">" + u.id;
        if (insert) {
            follows.add(key);
            return ok("You are now following " + (fullName(u).isEmpty() ? "this user" : fullName(u)) + ".", followUserJson(me, u));
        }
        follows.remove(key);
        return ok("You have unfollowed " + (fullName(u).isEmpty() ? "this user" : fullName(u)) + ".", followUserJson(me, u));
    }

    private static Answer followList(User me, Req r, boolean following) {
        String id = r.get("other_user_id").isEmpty() ? me.id : r.get("other_user_id");
        if (!users.containsKey(id)) return fail("404", "User not found.");
        JsonArray a = new JsonArray();
        for (String f : follows) {
            String[] pair = f.split(">");
            String match = following ? pair[0] : pair[1], other = following ? pair[1] : pair[0];
            if (match.equals(id)) a.add(followUserJson(me, users.get(other)));
        }
        JsonObject d = new JsonObject();
        d.add("following", a);
        return ok(following ? "Following" : "Followers", d);
    }

    // ---------------------------------------------------------------- catalog
    private static Answer filterData() {
        JsonObject d = new JsonObject();
        d.add("categories", categoriesJson());
        return ok("Filter data", d);
    }

    private static Category categoryById(String id) {
        for (Category c : categories) if (String.valueOf(c.id).equals(id.trim())) return c;
        return null;
    }

    private static JsonArray itemsJson(List<Item> list) {
        JsonArray a = new JsonArray();
        for (Item i : list) a.add(itemJson(i));
        return a;
    }

    /** items/home, items/search and items/filter: keyword in the name, categories, price range, sort. */
    private static Answer listItems(Req r) {
        String keyword = r.get("keyword").toLowerCase(Locale.ROOT);
        Set<String> cats = new LinkedHashSet<>();
        for (String c : r.get("category_ids").split(",")) if (!c.trim().isEmpty()) cats.add(c.trim());
        Double min = number(r.get("min_price")), max = number(r.get("max_price"));
        List<Item> list = new ArrayList<>();
        for (Item i : items.values()) {
            if (!i.published) continue;
            if (!keyword.isEmpty() && !i.name.toLowerCase(Locale.ROOT).contains(keyword)) continue;
            if (!cats.isEmpty() && !cats.contains(i.categoryId)) continue;
            double price = Double.parseDouble(i.price);
            if (min != null && price < min) continue;
            if (max != null && price > max) continue;
            list.add(i);
        }
        if ("1".equals(r.get("sort"))) {
            list.sort(Comparator.comparingDouble((Item i) -> Double.parseDouble(i.price)).thenComparingLong(i -> i.id));
        } else {
            list.sort(Comparator.comparingLong((Item i) -> i.id).reversed());
        }
        JsonObject d = new JsonObject();
        d.add("categories", categoriesJson());
        d.add("items", itemsJson(list));
        return ok(list.isEmpty() ? "No items found." : "Items", d);
    }

    private static Double number(String s) {
        try {
            return s.isEmpty() ? null : Double.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Answer categoryItems(User me, String id) {
        Category c = categoryById(id);
        if (c == null) return fail("404", "Category not found.");
        List<Item> list = items.values().stream()
                .filter(i -> i.published && i.categoryId.equals(String.valueOf(c.id)))
                .sorted(Comparator.comparingLong((Item i) -> i.id).reversed()).collect(Collectors.toList());
        JsonObject d = new JsonObject();
        d.add("categories", categoriesJson());
        d.add("items", itemsJson(list));
        return ok(c.name, d);
    }

    private static Answer details(String id) {
        Item i;
        try {
            i = items.get(Long.parseLong(id.trim()));
        } catch (NumberFormatException e) {
            i = null;
        }
        if (i == null) return fail("404", "This item is no longer available.");
        JsonObject d = new JsonObject();
        JsonArray list = new JsonArray();
        list.add(itemJson(i));
        d.add("items", list);
        JsonArray slots = new JsonArray();
        for (int k = 0; k < i.availability.size(); k++) {
            JsonObject s = new JsonObject();
            s.addProperty("id", k + 1);
            s.addProperty("text", i.availability.get(k));
            slots.add(s);
        }
        d.add("availables", slots);
        return ok("Item details", d);
    }

    private static Answer availability(Req r) {
        JsonArray a = new JsonArray();
        for (String s : r.get("items_ids").split(",")) {
            Double id = number(s.trim());
            Item i = id == null ? null : items.get(id.longValue());
            if (i != null) a.add(itemJson(i));
        }
        JsonObject d = new JsonObject();
        d.add("items", a);
        return ok("Availability", d);
    }

    private static Answer publish(User me, Req r) {
        String title = r.get("title"), price = r.get("price"), cat = r.get("category_id");
        if (title.isEmpty()) return fail("400", "Please enter a title.");
        Double p = number(price);
        if (p == null || p < 0) return fail("400", "Please enter a valid price.");
        if (categoryById(cat) == null) return fail("400", "Please choose a category.");
        int qty;
        try {
            qty = Integer.parseInt(r.get("item_quantity").isEmpty() ? "1" : r.get("item_quantity"));
        } catch (NumberFormatException e) {
            return fail("400", "Please enter a valid quantity.");
        }
        if (qty < 1) return fail("400", "Please enter a valid quantity.");
        Item i = new Item();
        i.id = nextId++;
        i.authorId = me.id;
        i.name = title;
        i.price = money(p);
        i.description = r.get("itemDescription");
        i.categoryId = String.valueOf(categoryById(cat).id);
        i.postType = "1".equals(r.get("item_post_type")) ? "1" : "0";
        i.quantity = qty;
        String av = r.get("availability");
        if (!av.isEmpty()) {
            try {
                for (JsonElement e : JsonParser.parseString(av).getAsJsonArray()) i.availability.add(e.getAsString());
            } catch (RuntimeException e) {
                return fail("400", "Availability could not be read.");
            }
        }
        List<Part> imgs = r.files.get("images[]");
        if (imgs != null) for (Part part : imgs) if (part.bytes.length > 0) i.images.add(keep(part));
        items.put(i.id, i);
        JsonObject d = new JsonObject();
        JsonArray a = new JsonArray();
        a.add(itemJson(i));
        d.add("placeOrder", a);
        return ok("Your item has been published.", d);
    }

    private static Answer unpublish(User me, Req r) {
        Double id = number(r.get("item_id"));
        Item i = id == null ? null : items.get(id.longValue());
        if (i == null || !i.published) return fail("404", "This item is no longer available.");
        if (!i.authorId.equals(me.id)) return fail("403", "You can only remove your own items.");
        i.published = false;
        return ok("Your item has been removed.", itemJson(i));
    }

    // ---------------------------------------------------------------- posts
    private static JsonObject postJson(Item i) {
        JsonObject o = itemJson(i);
        o.addProperty("publish_by", o.get("author").getAsString());
        return o;
    }

    private static Answer posts(User u, String kind) {
        List<Item> list = new ArrayList<>();
        Set<Long> seen = new LinkedHashSet<>();
        if (kind.equals("sale") || kind.equals("wanted")) {
            String type = kind.equals("wanted") ? "1" : "0";
            for (Item i : items.values()) {
                if (i.published && i.authorId.equals(u.id) && i.postType.equals(type) && (type.equals("1") || i.quantity > 0)) list.add(i);
            }
        } else {
            for (Order o : orders.values()) {
                boolean mine = kind.equals("bought") ? o.buyerId.equals(u.id) : o.sellerId.equals(u.id);
                String want = kind.equals("process") ? OPEN : COMPLETED;
                if (!mine || !o.status.equals(want)) continue;
                for (Line l : o.lines) {
                    Item i = items.get(Long.parseLong(l.itemId));
                    if (i != null && seen.add(i.id)) list.add(i);
                }
            }
        }
        list.sort(Comparator.comparingLong((Item i) -> i.id).reversed());
        JsonArray a = new JsonArray();
        for (Item i : list) a.add(postJson(i));
        JsonObject d = new JsonObject();
        d.add("items", a);
        return ok(list.isEmpty() ? "No items yet." : "Items", d);
    }

    // ---------------------------------------------------------------- orders
    private static Answer placeOrder(User me, Req r) {
        JsonArray wanted;
        try {
            wanted = JsonParser.parseString(r.get("items")).getAsJsonArray();
        } catch (RuntimeException e) {
            return fail("400", "Your cart is empty.");
        }
        if (wanted.size() == 0) return fail("400", "Your cart is empty.");
        Map<Long, Integer> qty = new LinkedHashMap<>();
        Map<Long, String> pickup = new HashMap<>();
        for (JsonElement e : wanted) {
            JsonObject w = e.getAsJsonObject();
            long id = w.get("id").getAsLong();
            Item i = items.get(id);
            if (i == null || !i.published) return fail("404", "An item in your cart is no longer available.");
            if (i.authorId.equals(me.id)) return fail("400", "You cannot buy your own item: " + i.name + ".");
            int q;
            try {
                q = w.has("quantity") ? (int) Double.parseDouble(w.get("quantity").getAsString()) : 1;
            } catch (NumberFormatException ex) {
                q = 0;
            }
            if (q < 1) return fail("400", "Please choose a quantity for " + i.name + ".");
            qty.merge(id, q, Integer::sum);
            if (w.has("pickup") && !w.get("pickup").isJsonNull()) pickup.put(id, w.get("pickup").getAsString());
        }
        for (Map.Entry<Long, Integer> e : qty.entrySet()) {
            Item i = items.get(e.getKey());
            if (e.getValue() > i.quantity) {
                return fail("400", "Only " + i.quantity + " left of " + i.name + ".");
            }
        }
        String mode = r.get("paymentMode");
        boolean cash = mode.isEmpty() || "0".equals(mode);
        Map<String, Order> bySeller = new LinkedHashMap<>();
        long now = System.currentTimeMillis() / 1000L;
        for (Map.Entry<Long, Integer> e : qty.entrySet()) {
            Item i = items.get(e.getKey());
            Order o = bySeller.computeIfAbsent(i.authorId, s -> {
                Order n = new Order();
                n.id = String.valueOf(nextId++);
                n.buyerId = me.id;
                n.sellerId = s;
                n.placedAt = now;
                n.payment = cash ? "Cod" : "Paid";
                n.paymentId = r.get("paymentIdentifier");
                n.transactionId = r.get("transaction_Id");
                return n;
            });
            Line l = new Line();
            l.detailId = String.valueOf(nextId++);
            l.itemId = String.valueOf(i.id);
            l.name = i.name;
            l.price = i.price;
            l.image = i.images.isEmpty() ? "" : i.images.get(0);
            l.pickup = pickup.getOrDefault(i.id, "");
            l.qty = e.getValue();
            o.lines.add(l);
            i.quantity -= l.qty;
        }
        JsonArray a = new JsonArray();
        for (Order o : bySeller.values()) {
            orders.put(o.id, o);
            a.add(orderJson(o, me.id));
        }
        JsonObject d = new JsonObject();
        d.add("orders", a);
        return ok("Your order has been placed.", d);
    }

    private static Answer orderList(User me, boolean placed) {
        List<Order> list = orders.values().stream()
                .filter(o -> placed ? o.buyerId.equals(me.id) : o.sellerId.equals(me.id))
                .sorted(Comparator.comparingLong((Order o) -> Long.parseLong(o.id)).reversed())
                .collect(Collectors.toList());
        JsonArray a = new JsonArray();
        for (Order o : list) a.add(orderJson(o, me.id));
        JsonObject d = new JsonObject();
        d.add("orders", a);
        return ok(list.isEmpty() ? "No orders yet." : "Orders", d);
    }

    private static Answer orderItems(User me, Req r) {
        Order o = orders.get(r.get("order_id"));
        if (o == null) return fail("404", "Order not found.");
        if (!me.id.equals(o.buyerId) && !me.id.equals(o.sellerId)) return fail("403", "This is not your order.");
        return ok("Order items", orderJson(o, me.id));
    }

    private static Answer updateOrderStatus(User me, Req r) {
        Order o = orders.get(r.get("order_id"));
        if (o == null) return fail("404", "Order not found.");
        String status = r.get("status");
        boolean seller = me.id.equals(o.sellerId), buyer = me.id.equals(o.buyerId);
        if (!seller && !buyer) return fail("403", "This is not your order.");
        if (!o.status.equals(OPEN)) return fail("409", "This order has already been closed.");
        switch (status) {
            case COMPLETED:
                if (!seller) return fail("403", "Only the seller can complete this order.");
                o.status = COMPLETED;
                long dollars = (long) Math.floor(total(o));
                for (String id : new String[]{o.buyerId, o.sellerId}) {
                    User u = users.get(id);
                    u.points += dollars * Long.parseLong(membershipOf(u.membership).perDollar);
                }
                return ok("The order has been completed.", orderJson(o, me.id));
            case CANCEL_BY_SELLER:
            case CANCEL_BY_BUYER:
                if (status.equals(CANCEL_BY_SELLER) ? !seller : !buyer) {
                    return fail("403", "You cannot change this order that way.");
                }
                o.status = status;
                for (Line l : o.lines) {
                    Item i = items.get(Long.parseLong(l.itemId));
                    if (i != null) i.quantity += l.qty;
                }
                return ok(seller ? "The order has been rejected." : "Your order has been cancelled.", orderJson(o, me.id));
            default:
                return fail("400", "Unknown order status.");
        }
    }

    // ---------------------------------------------------------------- membership
    private static Answer memberData(User me) {
        JsonArray a = new JsonArray();
        for (Membership m : memberships) {
            if (m.id.equals("1")) continue; // the free level every account starts with is not an offer
            JsonObject o = new JsonObject();
            o.addProperty("membership_id", m.id);
            o.addProperty("membership_image", "");
            o.addProperty("membership_name", m.name);
            o.addProperty("membership_points", m.points);
            o.addProperty("membership_points_perdollar", m.perDollar);
            o.addProperty("membership_description", m.description);
            o.addProperty("membership_status", m.id.equals(me.membership) ? "1" : "0");
            a.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("memberships", a);
        d.addProperty("rewards_points", String.valueOf(me.points));
        return ok("Memberships", d);
    }

    private static Answer upgrade(User me, Req r) {
        Membership m = null;
        for (Membership x : memberships) if (x.id.equals(r.get("membership_id"))) m = x;
        if (m == null) return fail("404", "Membership not found.");
        if (Integer.parseInt(m.id) <= Integer.parseInt(me.membership)) return fail("409", "You already have this membership.");
        long cost = Long.parseLong(m.points);
        if (me.points < cost) {
            return fail("402", "You need " + cost + " points for " + m.name + "; you have " + me.points + ".");
        }
        me.points -= cost;
        me.membership = m.id;
        JsonObject d = userJson(me);
        d.addProperty("rewards_points", String.valueOf(me.points));
        d.addProperty("membership_level", m.name);
        return ok("Congratulations! You are now " + m.name + ".", d);
    }

    // ---------------------------------------------------------------- files
    private static String keep(Part part) {
        String safe = part.filename == null ? "file" : part.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        String name = "f" + (nextId++) + "_" + safe;
        StoredFile f = new StoredFile();
        f.bytes = part.bytes;
        String lower = safe.toLowerCase(Locale.ROOT);
        f.type = lower.endsWith(".png") ? "image/png" : lower.endsWith(".gif") ? "image/gif"
                : lower.endsWith(".webp") ? "image/webp" : lower.matches(".*\\.jpe?g") ? "image/jpeg"
                : part.type != null && part.type.startsWith("image/") ? part.type : "application/octet-stream";
        files.put(name, f);
        return "http://127.0.0.1:" + PORT + "/files/" + name;
    }

    private static Answer file(String name) {
        StoredFile f = files.get(name);
        if (f == null) return new Answer(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        return new Answer(200, f.type, f.bytes);
    }

    // ---------------------------------------------------------------- push sender
    private static Answer push(Req r) {
        JsonObject msg;
        try {
            msg = JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            JsonObject err = new JsonObject();
            err.addProperty("error", "InvalidJson");
            return json(400, err);
        }
        // FCM's legacy send endpoint returns one results entry per registration token and also
        // reports canonical_ids. This stub always answers one success with a single result,
        // whatever tokens the body names.
        pushes.add(msg);
        JsonObject o = new JsonObject();
        o.addProperty("multicast_id", nextId++);
        o.addProperty("success", 1);
        o.addProperty("failure", 0);
        JsonArray results = new JsonArray();
        JsonObject res = new JsonObject();
        res.addProperty("message_id", "0:" + pushes.size());
        results.add(res);
        o.add("results", results);
        return json(200, o);
    }

    // ---------------------------------------------------------------- Stripe
    private static Answer authorizePage(Req r) {
        String redirect = r.get("redirect_uri"), state = r.get("state");
        // Stripe's real authorize page requires a client_id and has the user sign in and onboard
        // before redirecting. This stub ignores client_id and response_type, and serves a single
        // link that redirects with a fresh code at once.
        String code = "ac_" + UUID.randomUUID().toString().replace("-", "");
        String target = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code + "&state="
                + java.net.URLEncoder.encode(state, StandardCharsets.UTF_8);
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Connect a seller account</title></head>"
                + "<body><h3>Connect a seller account</h3><p>Account email: " + escape(r.get("stripe_user[email]")) + "</p>"
                + "<p><a id=\"authorize\" href=\"" + escape(target) + "\">Authorize</a></p></body></html>";
        return new Answer(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Answer stripeError(int http, String code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("error", e);
        return json(http, o);
    }

    private static Answer stripeToken(Req r) {
        String code = r.get("code");
        // Stripe's token endpoint also accepts grant_type refresh_token and authenticates the
        // platform by its secret key. This stub supports only authorization_code and checks no
        // key.
        if (!"authorization_code".equals(r.get("grant_type"))) {
            return stripeError(400, "unsupported_grant_type", "Only authorization_code is supported.");
        }
        if (code.isEmpty()) return stripeError(400, "invalid_grant", "No authorization code was given.");
        // Stripe accepts only codes it issued itself, each once. This stub accepts any non-empty
        // code it has not seen, including one never produced by the authorize page.
        if (!usedCodes.add(code)) return stripeError(400, "invalid_grant", "Authorization code has already been used: " + code);
        // Unlike Stripe's random ids, these are numbered by how many codes have been used. For
        // example, the first exchange after reset gives acct_0000000000000001 and
        // sk_test_0000000000000001.
        String n = String.format(Locale.ROOT, "%016d", usedCodes.size());
        JsonObject o = new JsonObject();
        o.addProperty("access_token", "sk_test_" + n);
        o.addProperty("livemode", false);
        o.addProperty("refresh_token", "rt_" + n);
        o.addProperty("token_type", "bearer");
        o.addProperty("stripe_publishable_key", "pk_test_" + n);
        o.addProperty("stripe_user_id", "acct_" + n);
        o.addProperty("scope", "express");
        return json(200, o);
    }

    private static Answer charge(Req r) {
        Map<String, String> form = new LinkedHashMap<>(r.p);
        // Stripe decides a charge by the card or source given and rejects a request without a
        // valid secret key. This stub ignores the card fields and any key, and leaves the decision
        // to chargeApprover, which declines every charge by default.
        boolean approved = chargeApprover.approve(form);
        JsonObject record = GSON.toJsonTree(form).getAsJsonObject();
        record.addProperty("approved", approved);
        charges.add(record);
        if (!approved) {
            // Stripe's card error also carries a type of card_error and the declined charge's id.
            // This stub sends only code, decline_code and message.
            JsonObject e = new JsonObject();
            e.addProperty("code", "card_declined");
            e.addProperty("decline_code", "generic_decline");
            e.addProperty("message", "Your card was declined.");
            JsonObject o = new JsonObject();
            o.add("error", e);
            return json(402, o);
        }
        JsonObject o = new JsonObject();
        // Charge ids here count the recorded attempts, declined ones included, so the first
        // approved charge after two declines is ch_3. Stripe's ids are random, and its charge
        // object carries many more fields.
        o.addProperty("id", "ch_" + charges.size());
        o.addProperty("paid", true);
        o.addProperty("status", "succeeded");
        // Stripe rejects a charge with no amount or currency. This stub still approves it,
        // reporting amount 0 and an empty currency.
        o.addProperty("amount", number(r.get("amount")) == null ? 0 : number(r.get("amount")).longValue());
        o.addProperty("currency", r.get("currency"));
        return json(200, o);
    }
}
