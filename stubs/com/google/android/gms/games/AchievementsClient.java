// Stand-in for Play Games Services v2's achievements client (not served here). It keeps the
// achievements the game unlocked, in this process, and takes the steps it adds. Without a
// signed-in player (see PlayGames) the calls that answer fail as "sign-in required".
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AchievementsClient {
    private static final Set<String> unlocked = ConcurrentHashMap.newKeySet();

    AchievementsClient() {
    }

    public void unlock(String id) {
        if (PlayGames.player() != null) {
            unlocked.add(id);
        }
    }

    public void increment(String id, int numSteps) {
    }

    public Task<Void> unlockImmediate(String id) {
        if (PlayGames.player() == null) {
            return Tasks.forException(PlayGames.signInRequired());
        }
        unlocked.add(id);
        return Tasks.forResult(null);
    }

    /** Answers whether the achievement is unlocked. */
    public Task<Boolean> incrementImmediate(String id, int numSteps) {
        if (PlayGames.player() == null) {
            return Tasks.forException(PlayGames.signInRequired());
        }
        return Tasks.forResult(unlocked.contains(id));
    }

    public Task<Intent> getAchievementsIntent() {
        if (PlayGames.player() == null) {
            return Tasks.forException(PlayGames.signInRequired());
        }
        return Tasks.forResult(new Intent("standin.playgames.SHOW_ACHIEVEMENTS"));
    }
}
