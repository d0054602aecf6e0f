// Stand-in for the Play Games v1 leaderboards client: GamesStandIn.scores keeps the best score.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.Task;

public class LeaderboardsClient {
    private final GoogleSignInAccount account;

    LeaderboardsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<ScoreSubmissionData> submitScoreImmediate(String leaderboardId, long score) {
        return GamesStandIn.call(account, () -> {
            // Higher always counts as best here, whereas a real leaderboard may be set so that
            // lower scores rank better.
            GamesStandIn.scores.merge(leaderboardId, score, Math::max);
            return new ScoreSubmissionData(leaderboardId);
        });
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return GamesStandIn.call(account, () -> new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS"));
    }
}
