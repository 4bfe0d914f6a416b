/*
 * Stand-in for the app's REST server (the endpoints of RestService the app calls), on this
 * machine: companies, users, rewards, news and promo code pools come from stubs/data.json and live
 * in memory. Every answer is HTTP 200 with {status, message, data}, as the app reads it.
 * Run: java ... stub.RestServer PORT [DATA_FILE]
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Serves one request at a time, since handle is synchronized: a POST body is parsed as a JSON
 * object (other methods get an empty one), the path picks the handler, and result() wraps its
 * answer. Login and register both end in loggedIn, which maps a random UUID token to the company
 * alias and email and adds the welcome reward only on the first success for that pair since start.
 * All and promoCode resolve the token through session, which finds the user again by email in the
 * in-memory data, so point changes show on the next /All.
 */
public class RestServer {

    private final JsonObject companies;
    /** token -> {alias, user} */
    private final Map<String, String[]> tokens = new HashMap<>();
    /** alias/email of the users whose welcome reward was sent: a welcome is given once. */
    private final Set<String> welcomed = new HashSet<>();
    private final HttpServer server;

    public RestServer(int port, String dataFile) throws IOException {
        companies = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("companies");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        RestServer server = new RestServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/data.json");
        System.out.println("REST server stand-in on http://127.0.0.1:" + server.getPort());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        JsonObject body = exchange.getRequestMethod().equals("POST")
                ? JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject()
                : new JsonObject();
        JsonObject answer;
        switch (exchange.getRequestURI().getPath()) {
            case "/Preview": answer = preview(body); break;
            case "/Login": answer = login(body); break;
            case "/Register": answer = register(body); break;
            case "/All": answer = all(body); break;
            case "/GetPromoCode": answer = promoCode(body); break;
            case "/logout": answer = logout(body); break;
            default: answer = result(404, "Unknown endpoint", null);
        }
        byte[] bytes = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject result(int status, String message, JsonObject data) {
        JsonObject result = new JsonObject();
        result.addProperty("status", status);
        result.addProperty("message", message);
        if (data != null) {
            result.add("data", data);
        }
        return result;
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private JsonObject company(JsonObject body) {
        return companies.getAsJsonObject(text(body, "companyAlias"));
    }

    /** The company's public data set. */
    private static JsonObject dataSet(JsonObject company) {
        JsonObject data = new JsonObject();
        data.add("company", company.get("company"));
        data.add("rewards", company.get("rewards"));
        data.add("news", company.get("news"));
        return data;
    }

    /** The data set with the user (without password), its token and, when welcome, the welcome reward. */
    private JsonObject userDataSet(String alias, JsonObject user, String token, boolean welcome) {
        JsonObject company = companies.getAsJsonObject(alias);
        JsonObject data = dataSet(company);
        JsonObject shown = user.deepCopy();
        shown.remove("password");
        data.add("user", shown);
        data.addProperty("token", token);
        if (welcome) {
            data.add("welcomeReward", company.get("welcomeReward"));
        }
        return data;
    }

    private JsonObject preview(JsonObject body) {
        JsonObject company = company(body);
        return company == null ? result(404, "Unknown company", null) : result(200, "OK", dataSet(company));
    }

    private JsonObject findUser(JsonObject company, String email) {
        for (JsonElement user : company.getAsJsonArray("users")) {
            if (text(user.getAsJsonObject(), "email").equalsIgnoreCase(email)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject loggedIn(JsonObject body, JsonObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, new String[]{text(body, "companyAlias"), text(user, "email")});
        boolean first = welcomed.add(text(body, "companyAlias") + "/" + text(user, "email"));
        return result(200, "OK", userDataSet(text(body, "companyAlias"), user, token, first));
    }

    private JsonObject login(JsonObject body) {
        JsonObject company = company(body);
        JsonObject user = company == null ? null : findUser(company, text(body, "email"));
        if (user == null || !text(user, "password").equals(text(body, "password"))) {
            return result(401, "Wrong email or password", null);
        }
        return loggedIn(body, user);
    }

    private JsonObject register(JsonObject body) {
        JsonObject company = company(body);
        if (company == null) {
            return result(404, "Unknown company", null);
        }
        if (text(body, "email").isEmpty() || text(body, "password").isEmpty()) {
            return result(400, "Email and password are needed", null);
        }
        if (findUser(company, text(body, "email")) != null) {
            return result(409, "This email is already registered", null);
        }
        JsonArray users = company.getAsJsonArray("users");
        int id = 0;
        for (JsonElement existing : users) {
            id = Math.max(id, existing.getAsJsonObject().get("id").getAsInt());
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", id + 1);
        user.addProperty("firstName", text(body, "firstName"));
        user.addProperty("email", text(body, "email"));
        user.addProperty("password", text(body, "password"));
        user.addProperty("points", 0);
        users.add(user);
        return loggedIn(body, user);
    }

    /** The token's {alias, user}, or null for a token this server did not issue or forgot. */
    private Object[] session(JsonObject body) {
        String[] session = tokens.get(text(body, "token"));
        return session == null ? null : new Object[]{session[0], findUser(companies.getAsJsonObject(session[0]), session[1])};
    }

    private JsonObject all(JsonObject body) {
        Object[] session = session(body);
        if (session == null) {
            return result(401, "Unknown token", null);
        }
        return result(200, "OK", userDataSet((String) session[0], (JsonObject) session[1], text(body, "token"), false));
    }

    /** The next unused code of the reward's pool; the reward's points are taken from the user. */
    private JsonObject promoCode(JsonObject body) {
        Object[] session = session(body);
        if (session == null) {
            return result(401, "Unknown token", null);
        }
        JsonObject company = companies.getAsJsonObject((String) session[0]);
        JsonObject user = (JsonObject) session[1];
        String rewardId = text(body, "rewardId");
        JsonArray pool = company.getAsJsonObject("promoCodePools").getAsJsonArray(rewardId);
        if (pool == null || pool.size() == 0) {
            return result(400, "The promo codes are over", null);
        }
        for (JsonElement reward : company.getAsJsonArray("rewards")) {
            if (text(reward.getAsJsonObject(), "id").equals(rewardId)) {
                user.addProperty("points", user.get("points").getAsInt() - reward.getAsJsonObject().get("requiredPoints").getAsInt());
            }
        }
        JsonObject data = new JsonObject();
        data.add("promoCode", pool.remove(0));
        return result(200, "OK", data);
    }

    private JsonObject logout(JsonObject body) {
        tokens.remove(text(body, "token"));
        return result(200, "OK", null);
    }
}
