/*
 * Stands in for the app's backend server (http://203.0.113.10/public/api/ and /public/images/). It is not a
 * rebuild of that server: it is a small in-memory replacement that answers every call the app makes, with the
 * keys the app reads.
 * State is one JSON tree loaded from stubs/backend-seed.json (or the classpath resource /backend-seed.json);
 * reset() reloads it. The app reaches it as a proxy, so it routes on the path of the request URI. The API is served
 * over TLS only (https.proxyHost/https.proxyPort: a CONNECT tunnel to an HTTPS server whose certificate, for
 * 203.0.113.10, keytool makes in target/backend-tls.p12; clients trust it through javax.net.ssl.trustStore); the
 * images also over plain HTTP (http.proxyHost/http.proxyPort), where an API call is refused with 403.
 *
 * Rules chosen where the app leaves them open:
 * - add-to-cart: quantities add up per product. Stock "0" -> status "0". Items from the other store section
 *   (tree under 373 "G-bli" vs tree under 377 "Food Court") in the cart -> status "2", unless force is true,
 *   which removes those rows first. Cart quantity above stock -> status "3", unless force is true, which caps
 *   the row at the stock. A forced retry applies both.
 * - add-to-cart-recipe-product adds 1 of each associated product like a forced add; out-of-stock names go in error[].
 * - all-address: freedelivery is "1" while the user has no order yet, else "0".
 * - tower-list: status "0" when there is no tower.
 * - show-product: products of the category or of its descendants, plus the category's product_ids (offers).
 * - show-product-tab: the children of catid, or the category itself when it has none.
 * - search-product / SearchProduct: case-insensitive substring of the product name or of its category name.
 * - place-order: keeps the app's total_payment when it parses as a number (else subtotal + delivery), stores the
 *   shipping date as today + (flag - 1) days, lowers the stock and removes the ordered cart rows.
 * - signup-otp takes a phone_no of "+" and 10 to 15 digits.
 * - OTPs are random 4-digit codes, kept in state "otps" by phone number, as an SMS would deliver them; the reply
 *   does not hold them.
 * Messages are English whatever the language.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the app's API calls from one in-memory JSON tree. A loopback HTTP server, an HTTPS server
 * on a free port and a socket that answers CONNECT by piping bytes to the HTTPS server all share
 * one thread pool and the same handle method. handle answers image paths with one fixed PNG and
 * refuses API calls that did not arrive over TLS. It merges the query string with a form or JSON
 * body into one object, where body keys replace query keys. It then calls route while locked on
 * the state tree, turning a null reply into 404, a reply carrying captcha into 401 and a runtime
 * exception into 500. The handlers read and change the tree through find, arr and objects, and
 * take new ids from its "seq" counter.
 */
public class BackendServer {
    /** Prefix of every image and video URL the server hands out. */
    public static final String IMG = "http://203.0.113.10/public/images/";
    private static final String API = "/public/api/";
    private static final String[] USER_KEYS = {"token", "user_id", "name", "email", "phone", "dob", "refer_code",
            "phone_verified", "login_type"};
    private static final String[] CATEGORY_KEYS = {"category_id", "category_name", "category_description",
            "category_thumbnail", "category_status"};
    private static final byte[] PNG = png();
    /** The HTTPS server's key and certificate; also the clients' trust store. */
    public static final String KEYSTORE = "target/backend-tls.p12";
    public static final String KEYSTORE_PASSWORD = "backend";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final HttpServer http;
    private final HttpsServer https;
    private final ServerSocket tunnel;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private JsonObject st;

    private BackendServer(int port) throws IOException {
        reset();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        https.createContext("/", this::handle);
        https.setExecutor(pool);
        https.start();
        tunnel = new ServerSocket(port == 0 ? 0 : port + 1, 50, InetAddress.getLoopbackAddress());
        pool.execute(this::acceptTunnels);
    }

    /** A TLS context with the key from KEYSTORE, which keytool makes on first use. */
    private static SSLContext tls() throws IOException {
        Path store = Path.of(KEYSTORE);
        try {
            if (!Files.exists(store)) {
                Files.createDirectories(store.getParent());
                Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                        "-genkeypair", "-keystore", store.toString(), "-storetype", "PKCS12",
                        "-storepass", KEYSTORE_PASSWORD, "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048",
                        "-validity", "3650", "-dname", "CN=203.0.113.10", "-ext", "san=ip:203.0.113.10")
                        .inheritIO().start();
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed");
                }
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(store)) {
                keys.load(in, KEYSTORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, KEYSTORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** Answers each CONNECT, whatever its host, with a tunnel to the HTTPS server. */
    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                pool.execute(() -> tunnelTo(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void tunnelTo(Socket client) {
        try (client; Socket server = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            // Skip the CONNECT line and its headers, up to the blank line.
            for (int crlf = 0, c; crlf < 4 && (c = in.read()) >= 0; ) {
                crlf = c == '\r' || c == '\n' ? crlf + 1 : 0;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            pool.execute(() -> {
                try {
                    in.transferTo(server.getOutputStream());
                    server.shutdownOutput();
                } catch (IOException e) {
                    // the other direction closes both
                }
            });
            server.getInputStream().transferTo(client.getOutputStream());
        } catch (IOException e) {
            // the client or the server went away
        }
    }

    /** Starts a server on 127.0.0.1 (port 0 = any free port) with the seed loaded. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("BackendServer listening on 127.0.0.1:" + server.port() + " (http), " + server.tlsPort()
                + " (CONNECT to https)");
        Thread.currentThread().join();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The port that takes CONNECT, for https.proxyPort. */
    public int tlsPort() {
        return tunnel.getLocalPort();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        try {
            tunnel.close();
        } catch (IOException e) {
            // already closed
        }
        pool.shutdownNow();
    }

    /** Reloads the seed, dropping every change. */
    public synchronized void reset() {
        try {
            Path file = Path.of("stubs/backend-seed.json");
            String text;
            if (Files.exists(file)) {
                text = Files.readString(file);
            } else {
                try (InputStream in = BackendServer.class.getResourceAsStream("/backend-seed.json")) {
                    text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
            st = gson.fromJson(text, JsonObject.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The live state tree (keys as in the seed: users, products, cart, wishlist, addresses, orders,
     * suggestions, otps, ...). Requests are answered while holding its lock, so read it inside
     * synchronized (state()) when requests may run.
     */
    public synchronized JsonObject state() {
        return st;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/public/images/")) {
                ex.getResponseHeaders().set("Content-Type", "image/png");
                send(ex, 200, PNG);
                return;
            }
            if (!(ex instanceof HttpsExchange)) {
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                send(ex, 403, gson.toJson(fail("HTTPS required")).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String name = path.startsWith(API) ? path.substring(API.length()) : path.replaceFirst("^/", "");
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            // The call named in state "error_page" (absent from the seed) gets the web server's HTML error page.
            if (name.equals(s(state(), "error_page"))) {
                ex.getResponseHeaders().set("Content-Type", "text/html");
                send(ex, 500, "<html><body><h1>500 Internal Server Error</h1></body></html>".getBytes(StandardCharsets.UTF_8));
                return;
            }
            int code = 200;
            JsonObject reply;
            try {
                JsonObject q = new JsonObject();
                parseForm(ex.getRequestURI().getRawQuery(), q);
                if (body.startsWith("{")) {
                    gson.fromJson(body, JsonObject.class).entrySet().forEach(e -> q.add(e.getKey(), e.getValue()));
                } else {
                    parseForm(body, q);
                }
                synchronized (state()) {
                    reply = route(name, q, token);
                }
                if (reply == null) {
                    code = 404;
                    reply = fail("Not found");
                } else if (reply.has("captcha")) {
                    code = 401; // only check-session's "Unauthenticated." reply carries a captcha
                }
            } catch (RuntimeException e) {
                code = 500;
                reply = fail("Server error: " + e);
            }
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            send(ex, code, gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String text, JsonObject into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.addProperty(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Answers one call; null means unknown path. */
    private JsonObject route(String name, JsonObject q, String token) {
        switch (name) {
            case "auth/login": return login(q);
            case "auth/social-login": return socialLogin(q);
            case "auth/mobile-verification": return mobileVerification(q);
            case "auth/signup-otp": return s(q, "phone_no").matches("\\+\\d{10,15}")
                    ? issueOtp(s(q, "phone_no"), "") : fail("Please enter a valid mobile number");
            case "auth/login-otp": return loginOtp(q);
            case "auth/user": return checkSession(token);
            case "auth/update-profile": return updateProfile(q);
            case "auth/change-password": return changePassword(q);
            case "dashboard-lists": return dashboard();
            case "slide-show": return slideShow();
            case "recommended-product": return recommended(q);
            case "sub-category": return subCategory(q);
            case "show-product-tab": return productTabs(q);
            case "show-product": return showProduct(q);
            case "product-list": return productNames();
            case "search-product":
            case "SearchProduct": return search(q);
            case "showRecipeCategory": return recipeCategories("0");
            case "ShowRecipesubcategory": return recipeCategories(s(q, "catid"));
            case "recipe-product-by-category": return recipesOf(q);
            case "recipe-product-by-id": return recipe(q);
            case "add-to-cart-recipe-product": return addRecipeToCart(q);
            case "add-to-cart": return addToCart(q);
            case "cart-count": return cartCount(q);
            case "cart-list": return cartList(q);
            case "add-wishlist": return addWish(q);
            case "wishlist": return wishList(q);
            case "wishlist-delete": return deleteWish(q);
            case "all-address": return addresses(q);
            case "tower-list": return towers();
            case "add-address": return addAddress(q);
            case "edit-address": return editAddress(q);
            case "delete-address": return deleteAddress(q);
            case "time-slot": return timeSlots(q);
            case "offers": return offers();
            case "place-order": return placeOrder(q);
            case "my-order": return myOrders(q);
            case "my-order-details": return orderDetails(q);
            case "suggestion": return suggestion(q);
            default: return null;
        }
    }

    // ---- auth / profile ----

    private JsonObject login(JsonObject q) {
        JsonObject u = find("users", "email", s(q, "email"));
        if (u == null || s(q, "email").isEmpty() || !s(u, "password").equals(s(q, "password"))) {
            return fail("Invalid e-mail or password");
        }
        u.addProperty("login_type", "email");
        return userReply(u, "Login successful");
    }

    private JsonObject socialLogin(JsonObject q) {
        String socialId = s(q, "social_id");
        if (socialId.isEmpty()) {
            return fail("Social id is missing");
        }
        JsonObject u = find("users", "social_id", socialId);
        if (u == null) {
            u = newUser("", s(q, "email"), s(q, "name"));
            u.addProperty("social_id", socialId);
        }
        u.addProperty("login_type", "social");
        return userReply(u, "Login successful");
    }

    private JsonObject mobileVerification(JsonObject q) {
        String phone = s(q, "phone_no");
        if (phone.replaceAll("\\D", "").length() < 10) {
            return refused("Please enter a valid mobile number");
        }
        JsonObject owner = find("users", "phone", phone);
        if (owner != null && !s(owner, "user_id").equals(s(q, "User_id"))) {
            return refused("This mobile number is already registered");
        }
        return issueOtp(phone, s(q, "User_id"));
    }

    /** A refused mobile-verification; the app reads Flag before status, so it is there too. */
    private static JsonObject refused(String message) {
        JsonObject r = fail(message);
        r.addProperty("Flag", "0");
        return r;
    }

    /** Issues a code for the phone, remembering the user it will verify ("" = sign in by phone). */
    private JsonObject issueOtp(String phone, String userId) {
        String otp = String.valueOf(1000 + random.nextInt(9000));
        JsonObject entry = new JsonObject();
        entry.addProperty("otp", otp);
        entry.addProperty("user_id", userId);
        st.getAsJsonObject("otps").add(phone, entry);
        JsonObject r = ok("OTP sent to " + phone);
        r.addProperty("Flag", "4");
        return r;
    }

    private JsonObject loginOtp(JsonObject q) {
        String phone = s(q, "phone_no");
        JsonObject entry = st.getAsJsonObject("otps").getAsJsonObject(phone);
        if (entry == null || !s(entry, "otp").equals(s(q, "activation_token"))) {
            return fail("The code is not correct");
        }
        st.getAsJsonObject("otps").remove(phone);
        JsonObject u = find("users", "user_id", s(entry, "user_id"));
        if (u == null) {
            u = find("users", "phone", phone);
        }
        if (u == null) {
            u = newUser(phone, "", "");
            u.addProperty("login_type", "otp");
        }
        u.addProperty("phone", phone);
        u.addProperty("phone_verified", "1");
        return userReply(u, "Login successful");
    }

    private JsonObject checkSession(String token) {
        JsonObject u = token.isEmpty() ? null : find("users", "token", token);
        if (u == null) {
            JsonObject r = new JsonObject();
            r.addProperty("message", "Unauthenticated.");
            r.addProperty("captcha", "cap" + (100000 + random.nextInt(900000)));
            return r;
        }
        return userReply(u, "Session is valid");
    }

    private JsonObject updateProfile(JsonObject q) {
        JsonObject u = user(s(q, "userid"));
        String value = s(q, "value").trim();
        String key = switch (s(q, "flag")) {
            case "1" -> "name";
            case "2" -> "dob";
            case "3" -> "email";
            default -> null;
        };
        if (u == null || key == null || value.isEmpty()) {
            return fail("Could not update the profile");
        }
        JsonObject other = find("users", "email", value);
        if (key.equals("email") && other != null && other != u) {
            return fail("This e-mail is already in use");
        }
        u.addProperty(key, value);
        return ok("Profile updated");
    }

    private JsonObject changePassword(JsonObject q) {
        JsonObject u = user(s(q, "user_id"));
        if (u == null || !s(u, "password").equals(s(q, "old_password"))) {
            return fail("The old password is not correct");
        }
        if (s(q, "new_password").isEmpty()) {
            return fail("Please enter a new password");
        }
        u.addProperty("password", s(q, "new_password"));
        return ok("Password changed");
    }

    private JsonObject newUser(String phone, String email, String name) {
        String id = nextId();
        JsonObject u = new JsonObject();
        for (String k : USER_KEYS) {
            u.addProperty(k, "");
        }
        u.addProperty("user_id", id);
        u.addProperty("name", name);
        u.addProperty("email", email);
        u.addProperty("phone", phone);
        u.addProperty("phone_verified", "0");
        u.addProperty("refer_code", "GB" + id);
        u.addProperty("token", "token-" + id);
        u.addProperty("password", "");
        u.addProperty("social_id", "");
        arr("users").add(u);
        return u;
    }

    private JsonObject userReply(JsonObject u, String message) {
        JsonObject r = ok(message);
        for (String k : USER_KEYS) {
            r.addProperty(k, s(u, k));
        }
        return r;
    }

    // ---- home / categories / products ----

    private JsonObject dashboard() {
        JsonObject r = ok("Dashboard");
        r.add("dashboard_category", categoryList(st.getAsJsonArray("dashboard_category_ids")));
        JsonObject offer = categoryOut(category(s(st, "offer_category_id")));
        JsonArray children = new JsonArray();
        for (JsonObject c : children(s(offer, "category_id"))) {
            JsonObject child = new JsonObject();
            child.addProperty("category_id", s(c, "category_id"));
            child.addProperty("category_name", s(c, "category_name"));
            child.add("products", productsOf(s(c, "category_id"), ""));
            children.add(child);
        }
        offer.add("getchild", children);
        JsonArray offers = new JsonArray();
        offers.add(offer);
        if (st.has("offer_category_id")) { // without an offer category the reply has no offer section
            r.add("dashboard_offer_category", offers);
        }
        r.add("category", categoryList(st.getAsJsonArray("grid_category_ids")));
        JsonArray recipes = new JsonArray();
        for (JsonObject rc : objects("recipes")) {
            recipes.add(recipeTile(rc));
        }
        r.add("recipe_product", recipes);
        return r;
    }

    private JsonObject slideShow() {
        JsonArray out = new JsonArray();
        for (JsonObject sl : objects("slides")) {
            JsonObject o = sl.deepCopy();
            o.addProperty("Slide_image", IMG + s(sl, "Slide_image"));
            out.add(o);
        }
        return list("Slides", out);
    }

    private JsonObject recommended(JsonObject q) {
        JsonArray out = new JsonArray();
        for (JsonElement id : st.getAsJsonArray("recommended_ids")) {
            out.add(productOut(find("products", "product_id", id.getAsString()), s(q, "user_id")));
        }
        return list("Recommended products", out);
    }

    private JsonObject subCategory(JsonObject q) {
        JsonArray out = new JsonArray();
        for (JsonObject c : children(s(q, "catid"))) {
            out.add(categoryOut(c));
        }
        return out.size() == 0 ? fail("No sub-category found") : list("Sub-categories", out);
    }

    private JsonObject productTabs(JsonObject q) {
        List<JsonObject> tabs = children(s(q, "catid"));
        JsonObject self = category(s(q, "catid"));
        if (tabs.isEmpty() && self != null) {
            tabs.add(self);
        }
        JsonArray out = new JsonArray();
        for (JsonObject c : tabs) {
            out.add(pick(c, "category_id", "category_name"));
        }
        return out.size() == 0 ? fail("No category found") : list("Tabs", out);
    }

    private JsonObject showProduct(JsonObject q) {
        JsonArray out = productsOf(s(q, "id"), s(q, "user_id"));
        return out.size() == 0 ? fail("No product found") : list("Products", out);
    }

    private JsonObject productNames() {
        JsonArray out = new JsonArray();
        for (JsonObject p : objects("products")) {
            out.add(pick(p, "product_name"));
        }
        return list("Product names", out);
    }

    private JsonObject search(JsonObject q) {
        String text = s(q, "searchtext").trim().toLowerCase();
        JsonArray out = new JsonArray();
        for (JsonObject p : objects("products")) {
            String cat = s(category(s(p, "category_id")), "category_name").toLowerCase();
            if (!text.isEmpty() && (s(p, "product_name").toLowerCase().contains(text) || cat.contains(text))) {
                out.add(productOut(p, s(q, "user_id")));
            }
        }
        return out.size() == 0 ? fail("No product found") : list("Search results", out);
    }

    // ---- recipes ----

    private JsonObject recipeCategories(String parent) {
        JsonArray out = new JsonArray();
        for (JsonObject c : objects("recipe_categories")) {
            if (s(c, "parent").equals(parent)) {
                JsonObject o = pick(c, "category_id", "category_name");
                o.addProperty("category_thumbnail", IMG + s(c, "category_thumbnail"));
                o.addProperty("category_icon", IMG + s(c, "category_icon"));
                out.add(o);
            }
        }
        return out.size() == 0 ? fail("No recipe category found") : list("Recipe categories", out);
    }

    private JsonObject recipesOf(JsonObject q) {
        JsonArray out = new JsonArray();
        for (JsonObject rc : objects("recipes")) {
            if (s(rc, "category_id").equals(s(q, "cat_id"))) {
                out.add(recipeTile(rc));
            }
        }
        return out.size() == 0 ? fail("No recipe found") : list("Recipes", out);
    }

    private static JsonObject recipeTile(JsonObject rc) {
        JsonObject o = pick(rc, "id", "name");
        o.addProperty("product_thumbnail", IMG + s(rc, "product_thumbnail"));
        return o;
    }

    private JsonObject recipe(JsonObject q) {
        JsonObject rc = find("recipes", "id", s(q, "id"));
        if (rc == null) {
            return fail("Recipe not found");
        }
        JsonObject o = pick(rc, "id", "name", "description", "calories", "cooking_time", "servings");
        o.addProperty("video", s(rc, "video"));
        o.addProperty("product_thumbnail", IMG + s(rc, "product_thumbnail"));
        JsonObject cat = new JsonObject();
        cat.addProperty("category_name", s(find("recipe_categories", "category_id", s(rc, "category_id")), "category_name"));
        o.add("categories", cat);
        JsonArray products = new JsonArray();
        for (JsonElement id : rc.getAsJsonArray("product_ids")) {
            JsonObject p = find("products", "product_id", id.getAsString());
            JsonObject a = pick(p, "product_id", "product_name");
            a.addProperty("product_thumbnail", IMG + s(p, "product_thumbnail"));
            products.add(a);
        }
        JsonObject r = ok("Recipe");
        r.add("resultset", o);
        r.add("associated_product", products);
        return r;
    }

    private JsonObject addRecipeToCart(JsonObject q) {
        JsonObject u = user(s(q, "user_id"));
        JsonObject rc = find("recipes", "id", s(q, "product_id"));
        if (u == null || rc == null) {
            return fail(u == null ? "Please log in first" : "Recipe not found");
        }
        JsonArray errors = new JsonArray();
        for (JsonElement id : rc.getAsJsonArray("product_ids")) {
            JsonObject p = find("products", "product_id", id.getAsString());
            if (!s(addToCart(s(u, "user_id"), p, 1, true), "status").equals("1")) {
                errors.add(s(p, "product_name") + " is out of stock");
            }
        }
        JsonObject r = ok("Recipe products added to your cart");
        r.add("error", errors);
        return r;
    }

    // ---- cart / wishlist ----

    private JsonObject addToCart(JsonObject q) {
        JsonObject u = user(s(q, "user_id"));
        JsonObject p = find("products", "product_id", s(q, "product_id"));
        int qty = n(s(q, "quantity"));
        if (u == null) {
            return fail("Please log in first");
        }
        if (p == null || qty < 1) {
            return fail("Product not found");
        }
        return addToCart(s(u, "user_id"), p, qty, s(q, "force").equals("true"));
    }

    /** Adds qty of p to the user's cart under the rules in the header comment. */
    private JsonObject addToCart(String uid, JsonObject p, int qty, boolean force) {
        String name = s(p, "product_name");
        int stock = n(s(p, "product_quantity"));
        if (stock <= 0) {
            return fail(name + " is out of stock");
        }
        String section = section(p);
        List<JsonObject> rows = cartOf(uid);
        List<JsonObject> others = new ArrayList<>();
        for (JsonObject row : rows) {
            if (!section(find("products", "product_id", s(row, "product_id"))).equals(section)) {
                others.add(row);
            }
        }
        if (!others.isEmpty()) {
            if (!force) {
                return status("2", "Your cart has items from the other store. Remove them and add " + name + "?");
            }
            others.forEach(arr("cart")::remove);
        }
        JsonObject row = null;
        for (JsonObject r : cartOf(uid)) {
            if (s(r, "product_id").equals(s(p, "product_id"))) {
                row = r;
            }
        }
        int have = row == null ? 0 : n(s(row, "quantity"));
        if (have + qty > stock) {
            if (!force) {
                return status("3", "Only " + stock + " " + name + " in stock. Add as many as possible?");
            }
            qty = stock - have;
        }
        if (row == null) {
            row = new JsonObject();
            row.addProperty("cart_id", nextId());
            row.addProperty("user_id", uid);
            row.addProperty("product_id", s(p, "product_id"));
            arr("cart").add(row);
        }
        row.addProperty("quantity", String.valueOf(have + qty));
        return ok(name + " added to your cart");
    }

    private JsonObject cartCount(JsonObject q) {
        if (user(s(q, "user_id")) == null) {
            JsonObject r = fail("Please log in first");
            r.addProperty("resultset", "0");
            return r;
        }
        JsonObject r = ok("Items in your cart");
        r.addProperty("resultset", String.valueOf(cartOf(s(q, "user_id")).size()));
        return r;
    }

    private JsonObject cartList(JsonObject q) {
        JsonArray out = new JsonArray();
        int total = 0;
        for (JsonObject row : cartOf(s(q, "user_id"))) {
            JsonObject p = find("products", "product_id", s(row, "product_id"));
            int price = n(s(p, "product_discount_price"));
            int qty = n(s(row, "quantity"));
            JsonObject o = pick(row, "cart_id", "product_id", "quantity");
            o.addProperty("product_name", s(p, "product_name"));
            o.addProperty("product_unit", s(p, "product_unit"));
            o.addProperty("product_thumbnail", IMG + s(p, "product_thumbnail"));
            o.addProperty("price", String.valueOf(price));
            o.addProperty("total_price", String.valueOf(price * qty));
            out.add(o);
            total += price * qty;
        }
        JsonObject r = out.size() == 0 ? fail("Your cart is empty") : ok("Your cart");
        r.addProperty("total_items", String.valueOf(out.size()));
        r.addProperty("total_price", String.valueOf(total));
        r.add("resultset", out);
        return r;
    }

    private JsonObject addWish(JsonObject q) {
        String uid = s(q, "user_id");
        JsonObject p = find("products", "product_id", s(q, "product_id"));
        if (user(uid) == null || p == null) {
            return fail(p == null ? "Product not found" : "Please log in first");
        }
        if (!has("wishlist", uid, s(p, "product_id"))) {
            JsonObject w = new JsonObject();
            w.addProperty("wishlist_id", nextId());
            w.addProperty("user_id", uid);
            w.addProperty("product_id", s(p, "product_id"));
            arr("wishlist").add(w);
        }
        return ok(s(p, "product_name") + " added to your wishlist");
    }

    private JsonObject wishList(JsonObject q) {
        String uid = s(q, "user_id");
        JsonArray out = new JsonArray();
        for (JsonObject w : objects("wishlist")) {
            if (s(w, "user_id").equals(uid)) {
                JsonObject p = find("products", "product_id", s(w, "product_id"));
                JsonObject o = pick(p, "product_id", "product_name", "product_unit", "product_quantity",
                        "product_discount_price");
                o.addProperty("wishlist_id", s(w, "wishlist_id"));
                o.addProperty("product_thumbnail", IMG + s(p, "product_thumbnail"));
                o.addProperty("cartflag", has("cart", uid, s(p, "product_id")) ? "1" : "0");
                out.add(o);
            }
        }
        return out.size() == 0 ? fail("Your wishlist is empty") : list("Your wishlist", out);
    }

    private JsonObject deleteWish(JsonObject q) {
        JsonObject w = find("wishlist", "wishlist_id", s(q, "Wishlist_id"));
        if (w == null) {
            return fail("Item not found in your wishlist");
        }
        arr("wishlist").remove(w);
        return ok("Removed from your wishlist");
    }

    // ---- addresses / slots / coupons ----

    private JsonObject addresses(JsonObject q) {
        String uid = s(q, "user_id");
        JsonArray out = new JsonArray();
        for (JsonObject a : objects("addresses")) {
            if (s(a, "user_id").equals(uid)) {
                out.add(a.deepCopy());
            }
        }
        JsonObject r = out.size() == 0 ? fail("No delivery address yet. Please add one.") : ok("Your addresses");
        r.addProperty("freedelivery", find("orders", "user_id", uid) == null ? "1" : "0");
        r.add("AddressList", out);
        return r;
    }

    private JsonObject towers() {
        if (arr("towers").size() == 0) {
            return fail("No tower available");
        }
        JsonObject r = ok("Towers");
        r.add("AddressList", arr("towers").deepCopy());
        return r;
    }

    private JsonObject addAddress(JsonObject q) {
        if (user(s(q, "user_id")) == null) {
            return fail("Please log in first");
        }
        JsonObject a = new JsonObject();
        a.addProperty("address_id", nextId());
        a.addProperty("user_id", s(q, "user_id"));
        a.addProperty("Name_title", s(q, "Name_title"));
        a.addProperty("delivery_charge", s(q, "delivery_charge"));
        a.addProperty("delivery_location_lat", s(q, "delivery_location_lat"));
        a.addProperty("delivery_location_long", s(q, "delivery_location_long"));
        fillAddress(a, q);
        arr("addresses").add(a);
        JsonObject r = ok("Address added");
        r.addProperty("address_id", s(a, "address_id"));
        return r;
    }

    private JsonObject editAddress(JsonObject q) {
        JsonObject a = find("addresses", "address_id", s(q, "Address_id"));
        if (a == null) {
            return fail("Address not found");
        }
        if (q.has("name_title")) {
            a.addProperty("Name_title", s(q, "name_title"));
        }
        fillAddress(a, q);
        return ok("Address updated");
    }

    /** Copies the address fields sent; tower_id also sets the tower name and delivery charge. */
    private void fillAddress(JsonObject a, JsonObject q) {
        for (String k : new String[]{"Name", "Address_tower", "address_title", "delivery_country", "delivery_state",
                "delivery_city", "delivery_zip", "delivery_address1", "delivery_address2", "delivery_contact_no"}) {
            if (q.has(k) || !a.has(k)) {
                a.addProperty(k, s(q, k).trim());
            }
        }
        JsonObject tower = find("towers", "tower_id", s(q, "tower_id"));
        a.addProperty("Tower_id", tower == null ? s(a, "Tower_id") : s(tower, "tower_id"));
        if (tower != null) {
            a.addProperty("Address_tower", s(tower, "tower"));
            a.addProperty("delivery_charge", s(tower, "delivery_charge"));
        }
        a.addProperty("delivery_charge", String.valueOf(n(s(a, "delivery_charge"))));
    }

    private JsonObject deleteAddress(JsonObject q) {
        JsonObject a = find("addresses", "address_id", s(q, "Address_id"));
        if (a == null) {
            return fail("Address not found");
        }
        arr("addresses").remove(a);
        return ok("Address deleted");
    }

    private JsonObject timeSlots(JsonObject q) {
        JsonArray slots = st.getAsJsonObject("time_slots").getAsJsonArray(s(q, "flag"));
        return slots == null || slots.size() == 0 ? fail("No time slot available for this day")
                : list("Time slots", slots.deepCopy());
    }

    private JsonObject offers() {
        return list("Offers", arr("coupons").deepCopy());
    }

    // ---- orders / suggestions ----

    private JsonObject placeOrder(JsonObject q) {
        String uid = s(q, "user_id");
        JsonObject addr = find("addresses", "address_id", s(q, "address_id"));
        if (user(uid) == null) {
            return fail("Please log in first");
        }
        if (addr == null || !s(addr, "user_id").equals(uid)) {
            return fail("Please choose a delivery address");
        }
        List<String> ids = new ArrayList<>();
        Matcher m = Pattern.compile("\\d+").matcher(s(q, "product"));
        while (m.find()) {
            ids.add(m.group());
        }
        String orderId = nextId();
        JsonArray items = new JsonArray();
        List<JsonObject> ordered = new ArrayList<>();
        int subtotal = 0;
        for (JsonObject row : cartOf(uid)) {
            if (!ids.contains(s(row, "cart_id"))) {
                continue;
            }
            JsonObject p = find("products", "product_id", s(row, "product_id"));
            int qty = n(s(row, "quantity"));
            int line = n(s(p, "product_discount_price")) * qty;
            JsonObject it = pick(p, "product_id", "product_name", "product_unit", "product_weight", "product_thumbnail");
            it.addProperty("order_details_id", nextId());
            it.addProperty("order_id", orderId);
            it.addProperty("product_quantity", String.valueOf(qty));
            it.addProperty("product_coupan_code", "");
            it.addProperty("product_discount_amount", String.valueOf(line));
            it.addProperty("product_returnable", "0");
            items.add(it);
            p.addProperty("product_quantity", String.valueOf(Math.max(0, n(s(p, "product_quantity")) - qty)));
            ordered.add(row);
            subtotal += line;
        }
        if (ordered.isEmpty()) {
            return fail("Your cart is empty");
        }
        ordered.forEach(arr("cart")::remove);
        String delivery = number(s(q, "delivery_charge")) ? s(q, "delivery_charge") : "0";
        String total = number(s(q, "total_payment")) ? s(q, "total_payment")
                : String.valueOf(subtotal + (int) Float.parseFloat(delivery));
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        int days = Math.min(2, Math.max(0, n(s(q, "shipping_date")) - 1));
        JsonObject o = new JsonObject();
        o.addProperty("order_id", orderId);
        o.addProperty("order_number", "GB" + (10000 + n(orderId)));
        o.addProperty("user_id", uid);
        o.addProperty("payment_status", s(q, "payment_status"));
        o.addProperty("shipping_date", LocalDate.now().plusDays(days).toString());
        o.addProperty("shipping_timeslot", s(q, "shipping_timeslot"));
        o.addProperty("created_at", now);
        o.addProperty("updated_at", now);
        o.addProperty("total_payment", total);
        o.addProperty("delivery_charge", delivery);
        o.addProperty("free_delivery", s(q, "free_delivery"));
        o.addProperty("coupan_id", s(q, "coupan_id"));
        o.addProperty("tax", s(q, "tax"));
        o.addProperty("notes", s(q, "notes"));
        o.addProperty("delivery_status", "0");
        o.add("address", pick(addr, "Name", "Address_tower", "delivery_address1", "delivery_address2",
                "delivery_city", "delivery_state", "delivery_country", "delivery_zip", "delivery_contact_no"));
        o.add("items", items);
        arr("orders").add(o);
        JsonObject r = ok("Your order " + s(o, "order_number") + " has been placed");
        r.addProperty("order_id", orderId);
        return r;
    }

    private JsonObject myOrders(JsonObject q) {
        JsonArray out = new JsonArray();
        for (JsonObject o : objects("orders")) {
            if (s(o, "user_id").equals(s(q, "user_id"))) {
                out.add(pick(o, "order_id", "order_number", "payment_status", "shipping_date", "shipping_timeslot",
                        "created_at", "updated_at", "total_payment", "delivery_status"));
            }
        }
        if (out.size() == 0) {
            return fail("You have no orders yet");
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = out.size() - 1; i >= 0; i--) {
            newestFirst.add(out.get(i));
        }
        JsonObject r = ok("Your orders");
        r.add("Order_details", newestFirst);
        return r;
    }

    private JsonObject orderDetails(JsonObject q) {
        JsonObject o = find("orders", "order_id", s(q, "order_id"));
        JsonObject r = o == null ? fail("Order not found") : ok("Order details");
        r.addProperty("baseUrl", IMG);
        if (o != null) {
            r.add("Order_details", o.getAsJsonArray("items").deepCopy());
            JsonObject a = o.getAsJsonObject("address").deepCopy();
            a.addProperty("total_payment", s(o, "total_payment"));
            a.addProperty("delivery_charge", s(o, "delivery_charge"));
            a.addProperty("shipping_date", s(o, "shipping_date"));
            JsonArray addr = new JsonArray();
            addr.add(a);
            r.add("Order_address", addr);
        }
        return r;
    }

    private JsonObject suggestion(JsonObject q) {
        if (s(q, "suggested_product").trim().isEmpty()) {
            return fail("Please enter a product name");
        }
        JsonObject sg = pick(q, "user_id", "suggested_product", "message");
        sg.addProperty("suggestion_id", nextId());
        arr("suggestions").add(sg);
        return ok("Thank you for your suggestion");
    }

    // ---- helpers ----

    private JsonArray productsOf(String catId, String uid) {
        JsonObject cat = category(catId);
        JsonArray listed = cat != null && cat.has("product_ids") ? cat.getAsJsonArray("product_ids") : new JsonArray();
        JsonArray out = new JsonArray();
        for (JsonObject p : objects("products")) {
            if (ancestors(p).contains(catId) || listed.contains(p.get("product_id"))) {
                out.add(productOut(p, uid));
            }
        }
        return out;
    }

    /** Product in the shape P of api.md, with absolute URLs and the flags of the given user. */
    private JsonObject productOut(JsonObject p, String uid) {
        JsonObject o = p.deepCopy();
        String id = s(p, "product_id");
        o.addProperty("product_thumbnail", IMG + s(p, "product_thumbnail"));
        o.addProperty("product_video", s(p, "product_video").isEmpty() ? "" : IMG + s(p, "product_video"));
        for (JsonElement g : o.getAsJsonArray("product_gallery")) {
            JsonObject go = g.getAsJsonObject();
            go.addProperty("gallery_thumbnail", IMG + s(go, "gallery_thumbnail"));
        }
        o.addProperty("disclaimer", s(p, "product_disclaimer"));
        o.addProperty("category_name", s(category(s(p, "category_id")), "category_name"));
        o.addProperty("Wishlistflag", has("wishlist", uid, id) ? "1" : "0");
        o.addProperty("cartflag", has("cart", uid, id) ? "1" : "0");
        return o;
    }

    /** The product's category and all its parents, nearest first. */
    private List<String> ancestors(JsonObject p) {
        List<String> ids = new ArrayList<>();
        for (JsonObject c = category(s(p, "category_id")); c != null && !ids.contains(s(c, "category_id"));
             c = category(s(c, "parent"))) {
            ids.add(s(c, "category_id"));
        }
        return ids;
    }

    /** "373" (G-bli) or "377" (Food Court): the store section a product belongs to. */
    private String section(JsonObject p) {
        return ancestors(p).contains("377") ? "377" : "373";
    }

    private JsonObject category(String id) {
        return find("categories", "category_id", id);
    }

    private List<JsonObject> children(String id) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : objects("categories")) {
            if (s(c, "parent").equals(id)) {
                out.add(c);
            }
        }
        return out;
    }

    private JsonArray categoryList(JsonArray ids) {
        JsonArray out = new JsonArray();
        for (JsonElement id : ids) {
            out.add(categoryOut(category(id.getAsString())));
        }
        return out;
    }

    private JsonObject categoryOut(JsonObject c) {
        JsonObject o = pick(c, CATEGORY_KEYS);
        o.addProperty("category_thumbnail", IMG + s(c, "category_thumbnail"));
        return o;
    }

    private List<JsonObject> cartOf(String uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : objects("cart")) {
            if (s(row, "user_id").equals(uid)) {
                out.add(row);
            }
        }
        return out;
    }

    private boolean has(String list, String uid, String productId) {
        for (JsonObject row : objects(list)) {
            if (s(row, "user_id").equals(uid) && s(row, "product_id").equals(productId)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject user(String id) {
        return id.isEmpty() ? null : find("users", "user_id", id);
    }

    private JsonArray arr(String key) {
        return st.getAsJsonArray(key);
    }

    private List<JsonObject> objects(String key) {
        List<JsonObject> out = new ArrayList<>();
        arr(key).forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    private JsonObject find(String list, String key, String value) {
        for (JsonObject o : objects(list)) {
            if (s(o, key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    private String nextId() {
        int id = st.get("seq").getAsInt() + 1;
        st.addProperty("seq", id);
        return String.valueOf(id);
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            o.addProperty(k, s(from, k));
        }
        return o;
    }

    /** The value as a string ("" when missing or null); JSON true becomes "true", 94 becomes "94". */
    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    private static int n(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean number(String v) {
        try {
            Float.parseFloat(v);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static JsonObject status(String status, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        r.addProperty("message", message);
        return r;
    }

    private static JsonObject ok(String message) {
        return status("1", message);
    }

    private static JsonObject fail(String message) {
        return status("0", message);
    }

    private static JsonObject list(String message, JsonArray resultset) {
        JsonObject r = ok(message);
        r.add("resultset", resultset);
        return r;
    }

    /** A 1x1 light-grey PNG, built with zlib and CRC-32. */
    private static byte[] png() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", new byte[]{0, 0, 0, 1, 0, 0, 0, 1, 8, 2, 0, 0, 0});
            Deflater deflater = new Deflater();
            deflater.setInput(new byte[]{0, (byte) 0xdd, (byte) 0xdd, (byte) 0xdd});
            deflater.finish();
            byte[] buf = new byte[64];
            int len = deflater.deflate(buf);
            deflater.end();
            chunk(out, "IDAT", java.util.Arrays.copyOf(buf, len));
            chunk(out, "IEND", new byte[0]);
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
