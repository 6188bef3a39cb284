/*
 * Drives the product-list and pay commands through SDKManager's static entry points on a
 * TYUnityActivity. The SDK runs against a StandInServer with login and pay endpoints and a
 * BillingClient whose purchases and responses the tests set and reset. Answers come back as
 * UnityPlayer.messages strings of the form TYSdkFacade.Method(json), which awaitUnity finds and
 * parses. Before each test, start() clears billing and messages, sets ConfigManager's server URL
 * and game id, inits the SDK and idles the looper. Pay tests log in as guest before sending a pay
 * command.
 */
package com.alritra.gamesdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.alritra.gamecenter.android.thirdSDK.HwGooglePlaySDK;
import com.alritra.gamesdk.api.SDKAPI;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.unity3d.player.ConfigManager;
import com.unity3d.player.SDKManager;
import com.unity3d.player.TYUnityActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import standin.server.LoginEndpoints;
import standin.server.PayEndpoints;
import standin.server.StandInServer;

/**
 * The pay jobs as Unity calls them, against the stand-in SDK server and the billing stand-in,
 * which sells nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayPayTest {
    /** One SDK server for all tests: the SDK keeps its server once set, as in an app. */
    private static StandInServer server;

    /**
     * One server is started for the whole class, with the login and pay endpoints on the same URL.
     */
    @BeforeClass
    public static void startServer() {
        server = new StandInServer();
        LoginEndpoints.install(server);
        PayEndpoints.install(server);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void start() {
        // Drops purchases and set responses that an earlier test left behind.
        BillingClient.reset();
        UnityPlayer.messages.clear();
        // The ConfigManager fields are set before InitSDK is called, just below.
        ConfigManager.SDK_LOGIN_SERVER_URL = server.url();
        ConfigManager.SDK_GAMEID = "4";
        Activity activity = Robolectric.buildActivity(TYUnityActivity.class).setup().get();
        SDKManager.InitSDK(activity);
        // Runs the main looper for 300 ms so init work posted there is done before the test sends
        // commands.
        idle(300);
    }

    @After
    public void stop() {
        // Removes the delivery listener that the signature test installs, so later tests do not
        // record into its list.
        SDKAPI.getIns().setLocalDeliverListener(null);
        BillingClient.reset();
    }

    @Test
    public void skuDetailsCommandListsServerBillingPointsWithCatalogueDetails() throws Exception {
        SDKManager.thirdExtend();

        // thirdExtend answers as SKUListResult, and its respObj is a JSON array held as a string.
        JSONObject answer = awaitUnity("SKUListResult");
        assertEquals(0, answer.getInt("code"));
        JSONArray skus = new JSONArray(answer.getString("respObj"));
        // Keyed by ourProductId, so the checks do not depend on the order of the list.
        Map<String, JSONObject> byProduct = new HashMap<>();
        for (int i = 0; i < skus.length(); i++) {
            byProduct.put(skus.getJSONObject(i).getString("ourProductId"), skus.getJSONObject(i));
        }
        assertEquals(Set.of("gem_60", "gem_300", "gem_980"), byProduct.keySet());
        JSONObject gems = byProduct.get("gem_300");
        assertEquals("com.mirorio.ft.gem300", gems.getString("productId"));
        assertEquals("$4.99", gems.getString("price"));
        // The price in micros, 4990000, is 4.99 times one million, matching the "$4.99" text.
        assertEquals(4990000L, gems.getLong("price_amount_micros"));
        assertEquals("300 Gems (FT)", gems.getString("title"));
    }

    @Test
    public void productTypeListAnswersServerProductInfoOrItsFailure() throws Exception {
        SDKManager.UnityGetKnowTypeList("gem_300");
        JSONObject answer = awaitUnity("SKUListResult");
        assertEquals(0, answer.getInt("code"));
        JSONObject product = new JSONObject(answer.getString("respObj")).getJSONObject("result").getJSONObject("productInfo");
        assertEquals("300 Gems", product.getString("prodName"));
        assertEquals("googleiab.v3", product.getJSONArray("types").getJSONObject(0).getString("paytype"));

        // Cleared so that awaitUnity finds the new answer and not the earlier SKUListResult.
        UnityPlayer.messages.clear();
        SDKManager.UnityGetKnowTypeList("no_such_product");
        answer = awaitUnity("SKUListResult");
        // An unknown product answers code 1, with an error text that names the product.
        assertEquals(1, answer.getInt("code"));
        assertTrue(answer.getString("errStr"), answer.getString("errStr").contains("no_such_product does not exist"));
    }

    @Test
    public void failedOrCancelledPurchaseFlowAnswersPayResultWithFailureCode() throws Exception {
        loginAsGuest();

        SDKManager.UnityKnowNew("gem_60", "0.99", "60 Gems", "1", "order-1", "", googlePayType());
        // With no response set on the billing client, this first pay flow answers code 1.
        assertEquals(1, awaitUnity("PayResult").getInt("code"));

        UnityPlayer.messages.clear();
        // A user cancel in the purchase flow gives code -1 instead of 1.
        BillingClient.setPurchaseFlowResponse(BillingClient.BillingResponseCode.USER_CANCELED);
        SDKManager.UnityKnowNew("gem_60", "0.99", "60 Gems", "1", "order-2", "", googlePayType());
        assertEquals(-1, awaitUnity("PayResult").getInt("code"));

        UnityPlayer.messages.clear();
        // An empty pay type is refused with a PayResult carrying that message.
        SDKManager.UnityKnowNew("gem_60", "0.99", "60 Gems", "1", "order-4", "", "");
        assertEquals("payType is empty!", awaitUnity("PayResult").getString("errStr"));
    }

    @Test
    public void unityKnowsPayFormIsNotSupported() {
        // The older pay entry, which takes no pay type, throws instead of answering.
        try {
            SDKManager.UnityKnow("gem_300", "4.99", "300 gems", "1", "order");
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void unsignedOrWronglySignedPurchaseIsNotDelivered() throws Exception {
        loginAsGuest();
        List<String> delivered = new ArrayList<>();
        // Records every purchase JSON handed to local delivery; the test expects none to arrive.
        SDKAPI.getIns().setLocalDeliverListener((json, callback) -> delivered.add(json));
        // Two owned purchases: one with an empty signature, and one whose Base64 text does not
        // sign this purchase.
        BillingClient.addPurchase(new Purchase(purchaseJson("token-unsigned"), ""));
        BillingClient.addPurchase(new Purchase(purchaseJson("token-wrong"),
                Base64.encodeToString("not a signature of this purchase".getBytes(), Base64.NO_WRAP)));

        // A pay flow ends in a purchase query, which hands owned purchases to the server and then
        // to local delivery.
        SDKManager.UnityKnowNew("gem_60", "0.99", "60 Gems", "1", "order-3", "", googlePayType());
        awaitUnity("PayResult");
        // Waits until the server has logged at least two order or callback requests, so the
        // purchase query has gone through the server.
        await(() -> server.log.stream().filter(line -> line.contains("pay/order") || line.contains("googleiab/app/callback")).count() >= 2);
        // Extra idling gives any delivery that would follow the server's answers time to arrive
        // before the check.
        idle(500);

        assertTrue(delivered.toString(), delivered.isEmpty());
    }

    private void loginAsGuest() throws Exception {
        SDKManager.UnityLogin("tyGuest");
        assertEquals(0, awaitUnity("LoginResult").getInt("code"));
        UnityPlayer.messages.clear();
    }

    private static String googlePayType() {
        // The pay type string follows HwGooglePlaySDK.sEnableV4, so the tests pass the type for
        // whichever billing version is on.
        return HwGooglePlaySDK.sEnableV4 ? "googleiab.global.app" : "googleiab.v3";
    }

    private static String purchaseJson(String token) throws Exception {
        // Builds the purchase's JSON with fixed order id, package, product, time and state 0, plus
        // the token passed in, which also appears in the order id.
        return new JSONObject().put("orderId", "GPA." + token).put("packageName", "com.mirorio.ft")
                .put("productId", "com.mirorio.ft.gem60").put("purchaseTime", 1700000000000L)
                .put("purchaseState", 0).put("purchaseToken", token).toString();
    }

    /** The first message Unity got for that method, as JSON. */
    private static JSONObject awaitUnity(String method) throws Exception {
        // The JSON is the text between the prefix and the last character, which is the closing
        // parenthesis.
        String prefix = "TYSdkFacade." + method + "(";
        // A one-element array lets the lambda hand the match out.
        String[] found = new String[1];
        await(() -> {
            for (String message : UnityPlayer.messages) {
                if (message.startsWith(prefix)) {
                    found[0] = message.substring(prefix.length(), message.length() - 1);
                    return true;
                }
            }
            return false;
        });
        return new JSONObject(found[0]);
    }

    /**
     * Idles the main looper and tests the condition every 20 ms for up to 15 s, then fails the
     * test.
     */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep();
        }
        fail("timed out");
    }

    /**
     * Runs the main looper for a fixed time, with no condition that ends it early.
     */
    private static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
