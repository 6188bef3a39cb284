// Stand-in for Play Games Services v2's start (Play Games is a Google service, not served here):
// the stand-in clients need no start, so it does nothing.
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
    }
}
