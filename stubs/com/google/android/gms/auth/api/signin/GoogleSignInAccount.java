// Stand-in for Google's legacy signed-in account (Google sign-in is not served here): the account
// StandInSignInScreen answered with, read from its result.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

public class GoogleSignInAccount {
    static final String ID = "standin.google.id";
    static final String EMAIL = "standin.google.email";
    static final String NAME = "standin.google.name";
    static final String ID_TOKEN = "standin.google.idToken";
    static final String AUTH_CODE = "standin.google.authCode";

    private final Intent data;

    GoogleSignInAccount(Intent data) {
        this.data = data;
    }

    public String getId() {
        return data.getStringExtra(ID);
    }

    public String getEmail() {
        return data.getStringExtra(EMAIL);
    }

    public String getDisplayName() {
        return data.getStringExtra(NAME);
    }

    /** No picture: the stand-in accounts have none. */
    public Uri getPhotoUrl() {
        return null;
    }

    public String getIdToken() {
        return data.getStringExtra(ID_TOKEN);
    }

    public String getServerAuthCode() {
        return data.getStringExtra(AUTH_CODE);
    }
}
