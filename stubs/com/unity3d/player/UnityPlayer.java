// Stand-in for Unity's UnityPlayer (the Unity engine is the host and is not served here): the
// activity Unity runs in, and the bridge that hands messages to a Unity object's script method.
// Each message is printed as one line and kept, so the host and tests can read what Unity got.
package com.unity3d.player;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Every message sent to Unity, as "object.method(message)". */
    public static final List<String> messages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + "(" + message + ")";
        messages.add(line);
        System.out.println("UnitySendMessage " + line);
    }
}
