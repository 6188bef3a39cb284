// Stand-in for Google's sign-in screen (Google sign-in is not served here). The user's choice is
// the run's setting: system property "standin.google.account" is the account id the user picks
// ("standin.google.name" and "standin.google.email" its name and email, if set); without it the
// user leaves the screen, and the sign-in is cancelled. It answers as an activity result, with a
// fresh ID token and server auth code when the client asked for them.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class StandInSignInScreen extends Activity {
    static final String ID_TOKEN_FOR = "standin.google.idTokenFor";
    static final String AUTH_CODE_FOR = "standin.google.authCodeFor";
    static final String EMAIL = "standin.google.askEmail";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String account = System.getProperty("standin.google.account", "");
        if (account.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent asked = getIntent();
            Intent data = new Intent().putExtra(GoogleSignInAccount.ID, account)
                    .putExtra(GoogleSignInAccount.NAME, System.getProperty("standin.google.name"));
            if (asked.getBooleanExtra(EMAIL, false)) {
                data.putExtra(GoogleSignInAccount.EMAIL, System.getProperty("standin.google.email"));
            }
            if (asked.getStringExtra(ID_TOKEN_FOR) != null) {
                data.putExtra(GoogleSignInAccount.ID_TOKEN, UUID.randomUUID().toString());
            }
            if (asked.getStringExtra(AUTH_CODE_FOR) != null) {
                data.putExtra(GoogleSignInAccount.AUTH_CODE, UUID.randomUUID().toString());
            }
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
