// Stand-in for Google's legacy sign-in client (Google sign-in is not served here): its sign-in
// intent opens StandInSignInScreen, which answers with the account the run gives.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(activity, StandInSignInScreen.class)
                .putExtra(StandInSignInScreen.ID_TOKEN_FOR, options.idTokenClientId)
                .putExtra(StandInSignInScreen.AUTH_CODE_FOR, options.authCodeClientId)
                .putExtra(StandInSignInScreen.EMAIL, options.email);
    }

    /** Nothing is kept between sign-ins here, so there is nothing to forget. */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
