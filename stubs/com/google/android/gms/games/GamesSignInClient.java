// Stand-in for Play Games Services v2's sign-in client (not served here): signed in when the run
// gives a player (see PlayGames); a server-side access request answers a fresh one-time code.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class GamesSignInClient {
    GamesSignInClient() {
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(PlayGames.player() != null));
    }

    public Task<AuthenticationResult> signIn() {
        return isAuthenticated();
    }

    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        if (PlayGames.player() == null) {
            return Tasks.forException(PlayGames.signInRequired());
        }
        return Tasks.forResult(UUID.randomUUID().toString());
    }
}
