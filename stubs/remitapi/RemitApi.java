// Stand-in for the remittance web API (its DMR and DMT3 endpoints), which can't be had here: a small
// HTTP server on this machine that keeps its own OTPs, remitters and beneficiaries and answers the
// methods that the app calls. Start: java remitapi.RemitApi PORT USERID PASSWORD [DATAFILE]
package remitapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RemitApi {

    private static final List<String> DMT3_METHODS = Arrays.asList("verifyotpresend", "verifynum");

    /** The OTP issued to each subject: "RemitterID/BeneficiaryID", or the customer mobile. */
    public final Map<String, String> otps = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final String userId, password;
    private final JsonArray remitters, beneficiaries;
    private HttpServer server;

    public RemitApi(String userId, String password, String dataFile) throws IOException {
        this.userId = userId;
        this.password = password;
        JsonObject data = JsonParser.parseString(Files.readString(Paths.get(dataFile))).getAsJsonObject();
        remitters = data.getAsJsonArray("remitters");
        beneficiaries = data.getAsJsonArray("beneficiaries");
    }

    public static void main(String[] args) throws IOException {
        RemitApi api = new RemitApi(args[1], args[2], args.length > 3 ? args[3] : "stubs/remitapi/remitters.json");
        System.out.println("Remittance API stand-in on http://127.0.0.1:" + api.start(Integer.parseInt(args[0])) + "/dmr and /dmt3");
    }

    /** Serves /dmr and /dmt3 on 127.0.0.1 (port 0: a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/dmr", exchange -> reply(exchange, false));
        server.createContext("/dmt3", exchange -> reply(exchange, true));
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void reply(HttpExchange exchange, boolean dmt3) throws IOException {
        String request = "{}";
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            if (pair.startsWith("Request=")) {
                request = URLDecoder.decode(pair.substring(8), StandardCharsets.UTF_8);
            }
        }
        byte[] body = answer(JsonParser.parseString(request).getAsJsonObject(), dmt3).toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JsonObject answer(JsonObject request, boolean dmt3) {
        String method = text(request, "MethodName");
        if (!userId.equals(text(request, "UserID")) || !password.equals(text(request, "Password"))) {
            return result("ERR", "Invalid UserID or Password", "002");
        }
        if (DMT3_METHODS.contains(method) != dmt3) {
            return result("ERR", "Unknown MethodName " + method, "002");
        }
        String subject = dmt3 ? text(request, "Mobile") : text(request, "RemitterID") + "/" + text(request, "BeneficiaryID");
        switch (method) {
            case "BeneficiaryRegistration_ResendOTP":
            case "verifyotpresend":
                String otp = String.format("%06d", random.nextInt(1000000));
                otps.put(subject, otp);
                System.out.println("OTP for " + subject + ": " + otp);
                return result("TXN", "OTP sent", "000");
            case "BeneficiaryRegistration_Validate":
            case "RemitterRegistration_Validate":
            case "verifynum":
                if (!text(request, "OTP").equals(otps.get(subject))) {
                    return result("ERR", "Invalid OTP", "002");
                }
                otps.remove(subject);
                if (method.equals("RemitterRegistration_Validate")) {
                    JsonObject validated = find(remitters, "id", text(request, "RemitterID"));
                    if (validated != null) {
                        validated.addProperty("is_verified", "1");
                    }
                }
                return result("TXN", method.equals("verifynum") ? "Beneficiary account verified" : "OTP verified", "001");
            case "RemitterDetails":
                String mobile = text(request, "Mobile");
                if (mobile.isEmpty()) {
                    return result("ERR", "Mobile number required", "002");
                }
                JsonObject remitter = find(remitters, "mobile", mobile);
                if (remitter == null) {
                    return result("RNF", "Remitter not found", "002");
                }
                JsonArray ofRemitter = new JsonArray();
                for (JsonElement beneficiary : beneficiaries) {
                    if (text(beneficiary.getAsJsonObject(), "remitter_id").equals(text(remitter, "id"))) {
                        ofRemitter.add(beneficiary);
                    }
                }
                JsonObject data = new JsonObject();
                data.add("remitter", remitter);
                data.add("beneficiary", ofRemitter);
                JsonObject found = result("TXN", "Remitter found", "000");
                found.add("data", data);
                return found;
            default:
                return result("ERR", "Unknown MethodName " + method, "002");
        }
    }

    /** An answer in the API's shape: statuscode, status, and data[0] with Message and StatusCode. */
    private static JsonObject result(String statuscode, String message, String statusCode) {
        JsonObject entry = new JsonObject();
        entry.addProperty("Message", message);
        entry.addProperty("StatusCode", statusCode);
        JsonArray data = new JsonArray();
        data.add(entry);
        JsonObject result = new JsonObject();
        result.addProperty("statuscode", statuscode);
        result.addProperty("status", message);
        result.add("data", data);
        return result;
    }

    private static JsonObject find(JsonArray items, String field, String value) {
        for (JsonElement item : items) {
            if (text(item.getAsJsonObject(), field).equals(value)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static String text(JsonObject object, String field) {
        return object.has(field) ? object.get(field).getAsString() : "";
    }
}
