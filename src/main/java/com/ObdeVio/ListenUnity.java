/*
 * Tracks network connectivity and wired or Bluetooth headset state for the app through one
 * broadcast receiver singleton. registerNetChange and registerHeadsetChange each add their actions
 * to one shared IntentFilter and register this receiver on the application context, so a later
 * registration also carries the earlier actions. onReceive routes connectivity broadcasts through
 * onNetChange, which maps raw states onto the codes isNetWorkConnected uses, and passes headset
 * states straight to the headset callback. Either unregister method stops both kinds of event and
 * clears both flags.
 */
package com.ObdeVio;

import android.app.Activity;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.atomic.AtomicBoolean;

public class ListenUnity extends BroadcastReceiver {

    private static final ListenUnity instance = new ListenUnity();
    static AudioManager mAudioManager = null;

    /**
     * Shared by both register methods and replaced with an empty filter on unregister, so
     * registering again starts from no actions.
     */
    IntentFilter intentFilter = new IntentFilter();

    boolean netinit = false;
    boolean heassetInit = false;

    private boolean hasInit = false;

    private Context appcontext;

    public static ListenUnity getInstance() {
        return ListenUnity.instance;
    }

    /**
     * No-op default, kept when a register call passes null, so notifications never need a null
     * check.
     */
    INetChange netCallback = new INetChange() {
        public void netChangeNotify(int type) {}
    };

    IHeadsetChange headsetCallback = new IHeadsetChange() {
        public void headsetChange(int type) {}
    };

    public void registerNetChange(Activity activity, INetChange callback) {
        if (netinit) {
            return;
        }

        // Only the first activity's application context is stored; later registrations,
        // unregistering and isNetWorkConnected all reuse it.
        if (appcontext == null) {
            appcontext = activity.getApplicationContext();
        }

        if (callback != null) {
            netCallback = callback;
        }

        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);//网络改变事件
        appcontext.registerReceiver(this, intentFilter);
        netinit = true;

        // 注册之后未初始化网络状态，主动初始化一下
        int netType = isNetWorkConnected();
        // Reports the current state at once, as 0 none, 1 mobile or 2 Wi-Fi.
        netCallback.netChangeNotify(netType);
    }

    public void unregister() {
        try {
            appcontext.unregisterReceiver(this);
            netinit = false;
            heassetInit = false;
            intentFilter = new IntentFilter();
        } catch (Exception e) {
        }
    }

    /**
     * Needs appcontext, so a register method must run first. It returns 2 for a connected Wi-Fi
     * network, 1 for any other connected type and 0 otherwise; for example, an available but not
     * yet connected mobile network gives 0.
     */
    public int isNetWorkConnected() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) appcontext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null != mConnectivityManager) {
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null && mNetworkInfo.isAvailable() && mNetworkInfo.isConnected()) {
                if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return 2;//wifi
                } else {
                    return 1;//数据流量
                }
            }
        }
        return 0;
    }

    public void registerHeadsetChange(Activity activity, IHeadsetChange callback) {
        if (heassetInit) {
            return;
        }

        if (appcontext == null) {
            appcontext = activity.getApplicationContext();
        }

        if (callback != null) {
            headsetCallback = callback;
        }

        //藍牙耳机变化事件
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);

        //耳机变化事件
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);

        // If registerNetChange ran first, the filter still holds the connectivity action as well.
        appcontext.registerReceiver(this, intentFilter);
        heassetInit = true;

    }

    public void unregisterNetchange() {
        try {
            if (appcontext != null) {
                // This also stops headset events, since one receiver serves both, so the headset
                // state is cleared and registerHeadsetChange can register again.
                appcontext.unregisterReceiver(this);
            }
            netinit = false;
            heassetInit = false;
            intentFilter = new IntentFilter();
        } catch (IllegalArgumentException e) {
        }
    }

    private AtomicBoolean noNetWorkNotify = new AtomicBoolean(false);

    /**
     * Maps NetUtils states -1, 0 and 1 to 0, 1 and 2, matching isNetWorkConnected; other values
     * notify nothing. While lastNetType is still -3, on the first change, nothing is reported,
     * because registerNetChange already sent the initial state.
     */
    public void onNetChange(int type) {
        if (this.lastNetType != -3) {
            switch (type) {
                case -1:
                    netCallback.netChangeNotify(0);
                    break;
                case 0:
                    netCallback.netChangeNotify(1);
                    break;
                case 1:
                    netCallback.netChangeNotify(2);
                    break;
            }
        }
        this.lastNetType = type;
    }

    /**
     * The unregister methods never reset this, so that suppression applies only to the first
     * change the instance ever sees.
     */
    private int lastNetType = -3;

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, Integer.MIN_VALUE);
            // Bluetooth passes its raw STATE_CONNECTED or STATE_DISCONNECTED value; intermediate
            // states such as connecting are dropped.
            if(state==BluetoothHeadset.STATE_CONNECTED ||state==BluetoothHeadset.STATE_DISCONNECTED){
                headsetCallback.headsetChange(state);
            }
        } else if (action == ConnectivityManager.CONNECTIVITY_ACTION
                || (action != null && action.equals(ConnectivityManager.CONNECTIVITY_ACTION))) {

            int NET_STATE=NetUtils.getNetWorkState(context);
            // Drops broadcasts whose state has not changed; the -3 start value lets the first
            // broadcast reach onNetChange.
            if (LAST_TYPE != NET_STATE) {
                LAST_TYPE = NET_STATE;
                onNetChange(NET_STATE);
            }
        }else if(action.equals( AudioManager.ACTION_HEADSET_PLUG)){
            // Wired headsets report 0 for unplugged or 1 for plugged; a missing extra or any other
            // value is ignored.
            if (intent.hasExtra("state")) {
                int state = intent.getIntExtra("state", 0);
                if (state == 0 || state ==1) {
                    headsetCallback.headsetChange(state);
                }
            }
        }
    }

    /**
     * Last raw NetUtils state; like lastNetType, it is kept across unregistering.
     */
    private int LAST_TYPE=-3;
}
