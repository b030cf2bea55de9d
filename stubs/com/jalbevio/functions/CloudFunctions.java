/*
 * Stand-in for the game's own cloud functions (Firebase Cloud Functions of its projects), which
 * cannot be reached here; this is not the maker's code. A plain HTTP server (the JDK's), at the
 * address app-config.json's firebase.functionsEmulator names, serving the functions emulator's
 * URLs: http://host:port/projectId/us-central1/functionName. It answers the four functions the game
 * posts, each from the request body and the data of the other stand-ins in this process: the
 * purchases the Play billing stand-in issued and the users collection of the Firestore stand-in.
 */
package com.jalbevio.functions;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Source;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CloudFunctions {
    /** The code of a transaction that can never be verified, which the game does not try again. */
    private static final int TRANSACTION_NOT_VALID = 600;

    private static final Gson gson = new Gson();
    /** The installs trackInstall has recorded, as posted. */
    private static final List<JsonObject> installs = new ArrayList<>();
    private static HttpServer server;

    private CloudFunctions() {
    }

    /**
     * Starts the server, once, on the port of the address that the app's app-config.json names;
     * without that setting the game posts to the real functions and nothing is started.
     */
    public static synchronized void start(Context context) {
        if (server != null) {
            return;
        }
        URI address = null;
        try {
            JsonObject firebase;
            try (Reader in = new InputStreamReader(context.getAssets().open("app-config.json"), StandardCharsets.UTF_8)) {
                firebase = JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("firebase");
            }
            if (firebase == null || !firebase.has("functionsEmulator")) {
                return;
            }
            address = URI.create(firebase.get("functionsEmulator").getAsString());
            server = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("The cloud functions cannot be served at " + address, e);
        }
        server.createContext("/", CloudFunctions::answer);
        server.start();
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String function = path.substring(path.lastIndexOf('/') + 1);
        int status = 200;
        Object answer;
        try (Reader in = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonObject body = JsonParser.parseReader(in).getAsJsonObject();
            switch (function) {
                case "verifyTransaction":
                    answer = verifyTransaction(body);
                    break;
                case "removeUserData":
                    answer = removeUserData(body);
                    break;
                case "queryUser":
                    answer = queryUser(body);
                    break;
                case "trackInstall":
                    answer = trackInstall(body);
                    break;
                default:
                    throw new FunctionError(404, 404, "Function " + function + " does not exist.");
            }
        } catch (FunctionError e) {
            status = e.status;
            answer = e.answer();
        } catch (RuntimeException e) {
            status = 500;
            answer = new FunctionError(500, 500, String.valueOf(e)).answer();
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The app's bundle id when Play issued the purchase token for the product, as Play's servers
     * would tell; otherwise the transaction is not valid.
     */
    private static Object verifyTransaction(JsonObject body) {
        String productId = BillingClient.issuedProductId(string(body, "tok"));
        if (productId == null || !productId.equals(string(body, "pid"))) {
            throw new FunctionError(400, TRANSACTION_NOT_VALID, "Transaction not valid: " + string(body, "tid"));
        }
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("bundleId", string(body, "bid"));
        return answer;
    }

    /** Deletes the user's document and answers the user's id. */
    private static Object removeUserData(JsonObject body) {
        String userId = string(body, "userId");
        FirebaseFirestore.getInstance().collection("users").document(userId).delete();
        return userId;
    }

    /**
     * The id and data of a user whose field matches, other than the asking user (the game takes over
     * the user found, deleting its own); with no such user, no data. Only the operator == is known.
     */
    private static Object queryUser(JsonObject body) {
        if (!"==".equals(string(body, "queryOperator"))) {
            throw new FunctionError(400, 400, "Unknown query operator: " + string(body, "queryOperator"));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        for (DocumentSnapshot user : FirebaseFirestore.getInstance().collection("users")
                .whereEqualTo(string(body, "queryKey"), string(body, "queryValue")).get(Source.SERVER).getResult().getDocuments()) {
            if (!user.getId().equals(string(body, "userId"))) {
                answer.put("id", user.getId());
                answer.put("data", user.getData());
                break;
            }
        }
        return answer;
    }

    /** Records the install; no ad network's campaign brought it, so no network is attributed. */
    private static Object trackInstall(JsonObject body) {
        synchronized (installs) {
            installs.add(body);
        }
        return new LinkedHashMap<String, Object>();
    }

    private static String string(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** An error a function answers: the HTTP status, and a message and code as the game reads them (ServerError). */
    private static final class FunctionError extends RuntimeException {
        final int status;
        final int code;

        FunctionError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }

        Map<String, Object> answer() {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("error", getMessage());
            answer.put("code", code);
            return answer;
        }
    }
}
