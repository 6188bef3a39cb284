// Stand-in for Google's ID token credential (the Google ID library is not served here): reads the
// account fields from the credential data a provider returned.
package com.google.android.libraries.identity.googleid;

import android.net.Uri;
import android.os.Bundle;

import androidx.credentials.CustomCredential;

public class GoogleIdTokenCredential extends CustomCredential {
    public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL =
            "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";
    public static final Companion Companion = new Companion();

    private GoogleIdTokenCredential(Bundle data) {
        super(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data);
    }

    public static final class Companion {
        private Companion() {
        }

        public GoogleIdTokenCredential createFrom(Bundle data) {
            return new GoogleIdTokenCredential(data);
        }
    }

    public String getId() {
        return getData().getString("id");
    }

    public String getIdToken() {
        return getData().getString("idToken");
    }

    public String getDisplayName() {
        return getData().getString("displayName");
    }

    public Uri getProfilePictureUri() {
        String uri = getData().getString("profilePictureUri");
        return uri == null ? null : Uri.parse(uri);
    }
}
