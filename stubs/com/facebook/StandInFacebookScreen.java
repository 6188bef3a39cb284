// Stand-in for Facebook's login and share screens (Facebook is not served here). The user's choice
// is the run's setting: system property "standin.facebook.account" is the Facebook user id the
// user logs in as; without it the user leaves the login screen, and the login is cancelled. A
// login grants every permission asked, with a fresh token valid for 60 days; a share is posted.
// It answers as an activity result, which the caller's CallbackManager hands on.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class StandInFacebookScreen extends Activity {
    public static final String PERMISSIONS = "standin.facebook.permissions";
    public static final String USER_ID = "standin.facebook.userId";
    public static final String TOKEN = "standin.facebook.token";
    public static final String EXPIRES = "standin.facebook.expires";
    public static final String POST_ID = "standin.facebook.postId";
    private static final String LOGIN = "standin.facebook.LOGIN";
    private static final String SHARE = "standin.facebook.SHARE";

    public static Intent login(Activity from, Collection<String> permissions) {
        return new Intent(from, StandInFacebookScreen.class).setAction(LOGIN)
                .putStringArrayListExtra(PERMISSIONS, new ArrayList<>(permissions));
    }

    public static Intent share(Activity from) {
        return new Intent(from, StandInFacebookScreen.class).setAction(SHARE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SHARE.equals(getIntent().getAction())) {
            setResult(RESULT_OK, new Intent().putExtra(POST_ID, UUID.randomUUID().toString()));
        } else {
            String account = System.getProperty("standin.facebook.account", "");
            if (account.isEmpty()) {
                setResult(RESULT_CANCELED);
            } else {
                setResult(RESULT_OK, new Intent().putExtra(USER_ID, account)
                        .putExtra(TOKEN, UUID.randomUUID().toString())
                        .putExtra(EXPIRES, System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60))
                        .putStringArrayListExtra(PERMISSIONS, getIntent().getStringArrayListExtra(PERMISSIONS)));
            }
        }
        finish();
    }
}
