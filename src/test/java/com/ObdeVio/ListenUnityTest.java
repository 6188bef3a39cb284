/*
 * Robolectric tests of the ListenUnity singleton: network changes reported as codes 0 to 2, wired
 * and Bluetooth headset broadcasts forwarded, and registration undone by unregister. Each test
 * drives state by sending broadcasts from a set-up activity and idling the main looper so the
 * receivers run before the assertions.
 */
package com.ObdeVio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListenUnityTest {
    private Activity activity;
    private final List<Integer> net = new ArrayList<>();
    private final List<Integer> headset = new ArrayList<>();
    /**
     * The singleton keeps registrations across tests, so stop unregisters after each one.
     */
    private final ListenUnity listen = ListenUnity.getInstance();

    @Before
    public void start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        listen.unregister();
    }

    /**
     * Sets the shadow connectivity manager's active network, where a negative type means none,
     * then sends the connectivity broadcast and runs pending main-looper work so the receiver sees
     * the new state.
     */
    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reportsStartingStateThenChangesOnTheZeroToTwoScale() {
        network(ConnectivityManager.TYPE_MOBILE);
        listen.registerNetChange(activity, net::add);
        // the system's sticky broadcast right after registering only seeds the last state
        network(ConnectivityManager.TYPE_MOBILE);
        network(ConnectivityManager.TYPE_WIFI);
        network(ConnectivityManager.TYPE_WIFI);
        network(-1);
        // Mobile maps to 1, wifi to 2 and no network to 0; the second wifi broadcast adds nothing
        // because the state did not change.
        assertEquals(List.of(1, 2, 0), net);
    }

    @Test
    public void headsetPlugAndBluetoothReachTheCallbackUntilUnregistered() {
        listen.registerHeadsetChange(activity, headset::add);
        // A state extra of 1 is a plugged wired headset, forwarded as 1.
        activity.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
        // CONNECTING is dropped and only CONNECTED reaches the callback, as the expected list
        // shows.
        activity.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_CONNECTING));
        activity.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        listen.unregister();
        // Sent after unregister, so this unplug must not add a 0.
        activity.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1, BluetoothHeadset.STATE_CONNECTED), headset);
    }

    @Test
    public void headsetRegistersAgainAfterUnregisterNetchangeStoppedTheSharedReceiver() {
        listen.registerNetChange(activity, net::add);
        listen.registerHeadsetChange(activity, headset::add);
        // Stops the receiver that headset events share; the second registerHeadsetChange must
        // attach it again, and the single 1 shows the plug is delivered once, not twice.
        listen.unregisterNetchange();
        listen.registerHeadsetChange(activity, headset::add);
        activity.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1), headset);
    }
}
