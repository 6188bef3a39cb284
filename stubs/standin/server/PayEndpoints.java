// Stand-in for the pay endpoints of the SDK's server (the game's own server is not served here),
// installed on the same StandInServer as the login endpoints. Its products, each with our product
// id, name, price, Google Play SKU and pay types, are in stubs/standin/server/pay-products.json
// (system property "pay.products" points elsewhere). Every answer is {"result":{"code":..,"info":..}}
// computed from the request:
//   open/v4/pay/charge               the product asked for with its pay types (cmd "charge")
//   open/v4/pay/consume              a diamond consume; nobody owns diamonds here, so it is refused
//   open/v4/pay/querygoogleBillings  our product id -> Google SKU map (billing_point)
//   open/v4/pay/order, open/ve/pay/googleiab/app/callback, open/ve/pay/googleiabsub/callback:
//                                    purchase callbacks; this server holds no Google Play key, so
//                                    it verifies and grants no purchase: each answers code 1
//   open/v4/pay/game/officialWebsite the official pay page for the region asked
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

public class PayEndpoints {

    public static void install(StandInServer server) {
        JsonArray products;
        String path = System.getProperty("pay.products", "stubs/standin/server/pay-products.json");
        try {
            products = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)).getAsJsonArray();
        } catch (Exception e) {
            throw new IllegalStateException("pay products " + path + " unreadable", e);
        }
        server.on("open/v4/pay/charge", request -> charge(products, request));
        server.on("open/v4/pay/consume", request -> consume(products, request));
        server.on("open/v4/pay/querygoogleBillings", request -> billingPoints(products));
        for (String callback : new String[]{"open/v4/pay/order", "open/ve/pay/googleiab/app/callback", "open/ve/pay/googleiabsub/callback"}) {
            server.on(callback, request -> purchaseCallback(products, request));
        }
        server.on("open/v4/pay/game/officialWebsite", request -> officialWebsite(server, request));
    }

    private static String charge(JsonArray products, StandInServer.Request request) {
        JsonObject product = find(products, "prodId", request.param("prodId"));
        if (product == null) {
            return answer("charge", result(1, "product " + request.param("prodId") + " does not exist"));
        }
        int count;
        try {
            count = request.param("prodCount").isEmpty() ? 1 : Integer.parseInt(request.param("prodCount"));
        } catch (NumberFormatException e) {
            return answer("charge", result(1, "prodCount " + request.param("prodCount") + " is not a number"));
        }
        JsonObject info = new JsonObject();
        for (String field : new String[]{"prodId", "prodName", "prodPrice"}) {
            info.add(field, product.get(field));
        }
        info.addProperty("prodCount", count);
        info.addProperty("appInfo", request.param("appInfo"));
        info.addProperty("userId", request.param("userId"));
        info.addProperty("clientId", request.param("clientId"));
        info.add("types", product.get("types").deepCopy());
        JsonObject result = result(0, "");
        result.add("productInfo", info);
        return answer("charge", result);
    }

    private static String consume(JsonArray products, StandInServer.Request request) {
        if (find(products, "prodId", request.param("prodId")) == null) {
            return answer("consume", result(1, "product " + request.param("prodId") + " does not exist"));
        }
        return answer("consume", result(1, "user " + request.param("userId") + " has 0 diamonds, "
                + request.param("prodCount") + " needed"));
    }

    private static String billingPoints(JsonArray products) {
        JsonObject map = new JsonObject();
        for (JsonElement product : products) {
            map.add(product.getAsJsonObject().get("prodId").getAsString(), product.getAsJsonObject().get("googleSku"));
        }
        JsonObject result = result(0, "");
        result.add("billing_point", map);
        result.add("subs_billing_point", new JsonObject());
        return answer(null, result);
    }

    private static String purchaseCallback(JsonArray products, StandInServer.Request request) {
        if (request.param("purchaseData").isEmpty()) {
            return answer(null, result(1, "purchaseData missing"));
        }
        JsonObject purchase;
        try {
            purchase = JsonParser.parseString(request.param("purchaseData")).getAsJsonObject();
        } catch (RuntimeException e) {
            return answer(null, result(1, "purchaseData is no JSON object"));
        }
        String sku = purchase.has("productId") ? purchase.get("productId").getAsString() : "";
        if (find(products, "googleSku", sku) == null) {
            return answer(null, result(1, "unknown billing point " + sku));
        }
        return answer(null, result(1, "purchase of " + sku + " not verified: this server holds no Google Play key"));
    }

    private static String officialWebsite(StandInServer server, StandInServer.Request request) {
        String region = request.param("region");
        if (region.isEmpty()) {
            return answer(null, result(1, "region missing"));
        }
        JsonObject data = new JsonObject();
        data.addProperty("website_url", server.url() + "pay/official/" + region.toLowerCase(Locale.ROOT));
        JsonObject result = result(0, "");
        result.add("data", data);
        return answer(null, result);
    }

    private static JsonObject find(JsonArray products, String field, String value) {
        for (JsonElement product : products) {
            if (product.getAsJsonObject().get(field).getAsString().equals(value)) {
                return product.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject result(int code, String info) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("info", info);
        return result;
    }

    private static String answer(String cmd, JsonObject result) {
        JsonObject answer = new JsonObject();
        if (cmd != null) {
            answer.addProperty("cmd", cmd);
        }
        answer.add("result", result);
        return answer.toString();
    }
}
