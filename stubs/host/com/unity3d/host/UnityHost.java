// Stand-in for the Unity game that loads this SDK (Unity itself is not served here). It does
// Unity's part and no more: it starts the launcher activity under Robolectric, then makes the calls
// a Unity script makes, read from a calls file, and prints what each returns and every message
// sent back to Unity. A callback interface that Unity hands in as an AndroidJavaProxy is handed in
// here as a proxy that prints what it is called with.
//
// Calls file: one call a line, '#' starts a comment.
//   SDKManager.Method(arg, ...)      a static call on com.unity3d.player.SDKManager
//   ListenUnity.method(...)          a call on ListenUnity.getInstance()
//   MetaDataReader.method(...)       a call on new MetaDataReader(activity)
//   host.network(wifi|mobile|none)   the system's connectivity broadcast after a network change
//   host.headset(0|1)                the system's wired headset broadcast
//   host.bluetoothHeadset(0|2)       the system's Bluetooth headset broadcast (2 connected)
//   host.account(kind, id)           the account the player picks on a sign-in screen
//                                    (kind: google, playgames, facebook)
//   host.remember(name)              keeps the last logged-in user id as ${host.user.name}
//   host.adBackend()                 points the ad SDK at the ad backend stand-in
//   host.wait(ms)                    keep running the main looper for that long
//   host.lifecycle(pause|resume|stop|restart|destroy)
//                                    moves the activity as Android does (the game going to the
//                                    background and back, or closed); prints what the SDK logs
//   host.newIntent()                 hands the activity a new intent, as Android does
// Arguments: "strings" (JSON escapes), numbers, true, false, null. A parameter of type Activity or
// Context gets the running activity; an interface parameter gets a printing proxy.
package com.unity3d.host;

import android.app.Activity;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.unity3d.player.ConfigManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowServiceManager;

import standin.server.AdBackendEndpoints;
import standin.server.CollectorEndpoints;
import standin.server.LoginEndpoints;
import standin.server.PayEndpoints;
import standin.server.StandInServer;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    private static final long SETTLE_MS = 400;
    /** Client id in the form AlriTraClientID parses: the login types, then the pay types. */
    static final String CLIENT_ID = "android_1.0_tyGuest,hwGoogle,hwFacebook,hwGoogleGame.hwGooglePlay.0.main.sub";

    public static void main(String[] args) {
        System.setProperty("unity.calls", args.length > 0 ? args[0] : "calls.txt");
        // The stand-in servers run here, outside Robolectric's class loader; their URLs go in as
        // system properties. A second SDK server is there for UnityResetServerUrl to move to.
        for (String name : new String[]{"host.sdkServer", "host.sdkServer2"}) {
            StandInServer sdk = new StandInServer();
            LoginEndpoints.install(sdk);
            PayEndpoints.install(sdk);
            System.setProperty(name, sdk.url());
        }
        StandInServer collector = new StandInServer();
        CollectorEndpoints.install(collector);
        System.setProperty("ga.url.international", collector.url() + "ga");
        StandInServer ads = new StandInServer();
        AdBackendEndpoints.install(ads);
        System.setProperty("host.adBackend", ads.url());
        Result result = new JUnitCore().run(Request.method(UnityHost.class, "run"));
        result.getFailures().forEach(f -> System.out.println("HOST FAILED: " + f.getTrace()));
        System.out.println("analytics collector stand-in received " + CollectorEndpoints.EVENTS.size() + " events:");
        java.util.Map<String, Integer> counts = new java.util.TreeMap<>();
        for (String event : CollectorEndpoints.EVENTS) {
            com.google.gson.JsonObject json = JsonParser.parseString(event).getAsJsonObject();
            String key = "project " + json.get("project_id").getAsString() + " " + json.get("type").getAsString()
                    + " " + json.get("event").getAsString() + " user " + (json.has("user_id") ? json.get("user_id").getAsString() : "-");
            counts.merge(key, 1, Integer::sum);
        }
        counts.forEach((key, count) -> System.out.println("  " + key + (count > 1 ? " x" + count : "")));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private org.robolectric.android.controller.ActivityController<? extends Activity> controller;
    private Activity activity;

    @Test
    public void run() throws Exception {
        ConfigManager.SDK_LOGIN_SERVER_URL = System.getProperty("host.sdkServer");
        ConfigManager.SDK_GAMEID = "1001";
        ConfigManager.SDK_PROJECTID = "ft";
        ConfigManager.SDK_CLIENTID = CLIENT_ID;
        // The device: no credential provider (Google sign-in falls back to its legacy screen).
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
        controller = Robolectric.buildActivity(launcherActivity()).setup();
        activity = controller.get();
        UnityPlayer.currentActivity = activity;
        System.out.println("started " + activity.getClass().getName());
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("unity.calls")), StandardCharsets.UTF_8);
        for (String raw : lines) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            line = substitute(line);
            System.out.println("> " + line);
            try {
                Object value = call(line);
                if (value != NO_VALUE) {
                    System.out.println("= " + value);
                }
            } catch (Throwable e) {
                Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
                System.out.println("! " + cause);
            }
            settle(SETTLE_MS);
            remember();
            showDialog();
        }
    }

    private android.app.Dialog lastDialog;

    /** Prints a dialog the SDK opened, as the player sees it: its class and the texts it shows. */
    private void showDialog() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog == null || dialog == lastDialog || !dialog.isShowing()) {
            return;
        }
        lastDialog = dialog;
        List<String> texts = new java.util.ArrayList<>();
        collectTexts(dialog.getWindow().getDecorView(), texts);
        System.out.println("dialog " + dialog.getClass().getSimpleName() + " shows " + texts);
    }

    private static void collectTexts(android.view.View view, List<String> texts) {
        if (view instanceof android.widget.TextView && view.isShown()
                && ((android.widget.TextView) view).getText().length() > 0) {
            texts.add(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private int seen;

    /** Keeps what a Unity script keeps from LoginResult: the user id and token, for later lines. */
    private void remember() {
        for (; seen < UnityPlayer.messages.size(); seen++) {
            String message = UnityPlayer.messages.get(seen);
            if (!message.startsWith("TYSdkFacade.LoginResult(")) {
                continue;
            }
            java.util.regex.Matcher token = java.util.regex.Pattern.compile("\"token\":\"([^\"]+)\"").matcher(message);
            java.util.regex.Matcher user = java.util.regex.Pattern.compile("\"userId\":\"?(\\d+)").matcher(message);
            if (token.find()) {
                System.setProperty("host.lastToken", token.group(1));
            }
            if (user.find()) {
                System.setProperty("host.lastUserId", user.group(1));
            }
        }
    }

    /** The activity the manifest names as the launcher, as Unity's player starts it. */
    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> launcherActivity() throws ClassNotFoundException {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String name = launch.getComponent().getClassName();
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            System.out.println("launcher " + name + " is not in the build yet; starting UnityPlayerActivity");
            return com.unity3d.player.UnityPlayerActivity.class;
        }
    }

    private static final Object NO_VALUE = new Object();

    /** ${name} in a line stands for the system property name (e.g. ${host.sdkServer2}). */
    private static String substitute(String line) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\$\\{([^}]+)}").matcher(line);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(out, java.util.regex.Matcher.quoteReplacement(System.getProperty(m.group(1), "")));
        }
        return m.appendTail(out).toString();
    }

    private Object call(String line) throws Exception {
        int dot = line.indexOf('.');
        int open = line.indexOf('(');
        String target = line.substring(0, dot);
        String name = line.substring(dot + 1, open < 0 ? line.length() : open).trim();
        JsonArray args = open < 0 ? new JsonArray()
                : JsonParser.parseString("[" + line.substring(open + 1, line.lastIndexOf(')')) + "]").getAsJsonArray();
        switch (target) {
            case "host":
                hostAction(name, args);
                return NO_VALUE;
            case "SDKManager":
                return invoke(Class.forName("com.unity3d.player.SDKManager"), null, name, args);
            case "ListenUnity":
                Class<?> listen = Class.forName("com.ObdeVio.ListenUnity");
                return invoke(listen, listen.getMethod("getInstance").invoke(null), name, args);
            case "MetaDataReader":
                Class<?> reader = Class.forName("com.zenbevio.plugin.MetaDataReader");
                return invoke(reader, reader.getConstructor(Context.class).newInstance(activity), name, args);
            default:
                throw new IllegalArgumentException("unknown target " + target);
        }
    }

    private Object invoke(Class<?> type, Object self, String name, JsonArray args) throws Exception {
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.size()
                    || (self == null) != Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                values[i] = convert(types[i], args.get(i));
            }
            Object value = method.invoke(self, values);
            return method.getReturnType() == void.class ? NO_VALUE : value;
        }
        throw new NoSuchMethodException(type.getSimpleName() + "." + name + " with " + args.size() + " arguments");
    }

    private Object convert(Class<?> type, JsonElement arg) {
        if (Context.class.isAssignableFrom(type)) {
            return activity;
        }
        if (type.isInterface()) {
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, values) -> {
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("toString") ? type.getSimpleName() : method.invoke(this, values);
                }
                System.out.println("proxy " + type.getSimpleName() + "." + method.getName()
                        + Arrays.toString(values == null ? new Object[0] : values));
                return null;
            });
        }
        if (arg.isJsonNull()) {
            return null;
        }
        if (type == int.class || type == Integer.class) return arg.getAsInt();
        if (type == long.class || type == Long.class) return arg.getAsLong();
        if (type == double.class || type == Double.class) return arg.getAsDouble();
        if (type == float.class || type == Float.class) return arg.getAsFloat();
        if (type == boolean.class || type == Boolean.class) return arg.getAsBoolean();
        return arg.getAsString();
    }

    private void hostAction(String name, JsonArray args) throws Exception {
        switch (name) {
            case "network": {
                String kind = args.get(0).getAsString();
                ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = kind.equals("none") ? null : ShadowNetworkInfo.newInstance(
                        NetworkInfo.DetailedState.CONNECTED,
                        kind.equals("wifi") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE,
                        0, true, NetworkInfo.State.CONNECTED);
                Shadows.shadowOf(cm).setActiveNetworkInfo(info);
                activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                break;
            }
            case "headset":
                activity.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", args.get(0).getAsInt()));
                break;
            case "bluetoothHeadset":
                activity.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                        .putExtra(BluetoothHeadset.EXTRA_STATE, args.get(0).getAsInt()));
                break;
            case "adBackend":
                // points the ad SDK at the ad backend stand-in (its base URL has no setting of its own)
                com.garlelio.sdk.infra.NetworkClient.getInstance().setBaseUrl(System.getProperty("host.adBackend").replaceAll("/$", ""));
                break;
            case "account":
                // the account the player picks on a sign-in screen: host.account("google", "g-1001")
                System.setProperty("standin." + args.get(0).getAsString() + ".account", args.get(1).getAsString());
                break;
            case "remember":
                // keeps the last logged-in user id as ${host.user.NAME}
                System.setProperty("host.user." + args.get(0).getAsString(), System.getProperty("host.lastUserId", ""));
                break;
            case "wait":
                settle(args.get(0).getAsLong());
                break;
            case "lifecycle":
            case "newIntent": {
                int logged = org.robolectric.shadows.ShadowLog.getLogs().size();
                if (name.equals("newIntent")) {
                    controller.newIntent(new Intent(Intent.ACTION_VIEW));
                } else {
                    controller.getClass().getMethod(args.get(0).getAsString()).invoke(controller);
                }
                settle(SETTLE_MS);
                List<org.robolectric.shadows.ShadowLog.LogItem> logs = org.robolectric.shadows.ShadowLog.getLogs();
                for (org.robolectric.shadows.ShadowLog.LogItem item : logs.subList(logged, logs.size())) {
                    if (item.tag.equals(com.alritra.gamesdk.util.SDKLog.TAG)) {
                        System.out.println("log " + item.tag + ": " + item.msg);
                    }
                }
                break;
            }
            default:
                throw new IllegalArgumentException("unknown host action " + name);
        }
    }

    /** Runs the next screen the activity started for a result, and hands its result back. */
    public static void answerStartedScreen(Activity activity) {
        ShadowActivity caller = Shadows.shadowOf(activity);
        ShadowActivity.IntentForResult started = caller.getNextStartedActivityForResult();
        if (started != null && started.intent.getComponent() != null) {
            try {
                Activity screen = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
                        .asSubclass(Activity.class), started.intent).setup().get();
                caller.receiveResult(started.intent, Shadows.shadowOf(screen).getResultCode(), Shadows.shadowOf(screen).getResultIntent());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Runs what was posted to the main thread, and what background work posts there, for a while.
     * A screen the SDK starts for a result (a sign-in stand-in's) runs and hands its result back,
     * as Android does when the player leaves it.
     */
    private void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            answerStartedScreen(activity);
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
