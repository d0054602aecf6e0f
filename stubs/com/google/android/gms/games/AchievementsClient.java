// Stand-in for the Play Games v1 achievements client: unlocks and increments land in GamesStandIn.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class AchievementsClient {
    private final GoogleSignInAccount account;

    AchievementsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Void> unlockImmediate(String id) {
        return GamesStandIn.call(account, () -> {
            GamesStandIn.unlockedAchievements.add(id);
            return null;
        });
    }

    /** Result: whether this call unlocked the achievement. */
    public Task<Boolean> incrementImmediate(String id, int numSteps) {
        return GamesStandIn.call(account, () -> {
            int steps = GamesStandIn.achievementSteps.merge(id, numSteps, Integer::sum);
            // With no total set by the test, increments never unlock here, whereas the real
            // service knows each achievement's step count.
            Integer total = GamesStandIn.achievementTotalSteps.get(id);
            return total != null && steps >= total && GamesStandIn.unlockedAchievements.add(id);
        });
    }

    public Task<Intent> getAchievementsIntent() {
        return GamesStandIn.call(account, () -> new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
    }
}
