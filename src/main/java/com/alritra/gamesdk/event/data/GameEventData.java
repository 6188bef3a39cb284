/*
 * Holds the arguments of the activity-result and permission-result callbacks in public fields, so
 * each callback's values travel as one object.
 */
package com.alritra.gamesdk.event.data;

import android.content.Intent;

/**
 * Payloads of the activity callbacks the game forwards.
 */
public class GameEventData {

    public static class ActivityResult {
        public int requestCode;
        public int resultCode;
        /**
         * Can be null, because Android passes no Intent for some results.
         */
        public Intent data;

        public ActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    public static class ActivityPermissonResult {
        public int requestCode;
        public String[] permissions;
        /**
         * Parallel to permissions: grantResults[i] is the result for permissions[i], as Android
         * delivers them.
         */
        public int[] grantResults;

        public ActivityPermissonResult(int requestCode, String[] permissions, int[] grantResults) {
            this.requestCode = requestCode;
            this.permissions = permissions;
            this.grantResults = grantResults;
        }
    }
}
