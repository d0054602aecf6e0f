// Stand-in state of Google Play Games services v1 and Google Sign-In: the local player's account,
// achievements, leaderboard scores and saved games, kept in memory for the process. A test can
// read it, sign the player in (signIn) or out (account = null), and reset it.
package com.google.android.gms.games;

import android.graphics.Bitmap;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

public final class GamesStandIn {
    public static volatile String playerId = "1000000000000000001";
    public static volatile String playerName = "Player";
    /** The signed-in account, null while signed out. */
    public static volatile GoogleSignInAccount account;
    /** Server auth codes not yet exchanged (one use each), with the account they were issued to. */
    public static final Map<String, GoogleSignInAccount> serverAuthCodes = new ConcurrentHashMap<>();
    public static final Set<String> unlockedAchievements = ConcurrentHashMap.newKeySet();
    public static final Map<String, Integer> achievementSteps = new ConcurrentHashMap<>();
    /** Steps of incremental achievements known to the test; reaching them unlocks. */
    public static final Map<String, Integer> achievementTotalSteps = new ConcurrentHashMap<>();
    /** Best score per leaderboard id. */
    public static final Map<String, Long> scores = new ConcurrentHashMap<>();
    public static final Map<String, SavedGame> savedGames = new ConcurrentHashMap<>();

    public static final class SavedGame {
        public volatile byte[] data = new byte[0];
        public volatile String description;
        public volatile Bitmap coverImage;
        public volatile long lastModified = System.currentTimeMillis();
    }

    private GamesStandIn() {
    }

    public static void reset() {
        account = null;
        serverAuthCodes.clear();
        unlockedAchievements.clear();
        achievementSteps.clear();
        achievementTotalSteps.clear();
        scores.clear();
        savedGames.clear();
    }

    /** Signs the local player in with the given options (null: default games options). */
    public static GoogleSignInAccount signIn(GoogleSignInOptions options) {
        if (options == null) options = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
        String code = options.isServerAuthCodeRequested() ? UUID.randomUUID().toString() : null;
        try {
            JSONArray scopes = new JSONArray();
            for (Scope scope : options.getScopes()) scopes.put(scope.getScopeUri());
            JSONObject json = new JSONObject().put("id", playerId).put("displayName", playerName)
                    .put("obfuscatedIdentifier", playerId).put("grantedScopes", scopes)
                    .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600));
            if (code != null) json.put("serverAuthCode", code);
            // the library's own JSON reader (how it restores a stored account)
            GoogleSignInAccount signedIn = GoogleSignInAccount.zab(json.toString());
            if (code != null) serverAuthCodes.put(code, signedIn);
            account = signedIn;
            return signedIn;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs a games call for a client made for forAccount: fails with SIGN_IN_REQUIRED once signed out. */
    static <T> Task<T> call(GoogleSignInAccount forAccount, Callable<T> work) {
        if (account == null || !account.equals(forAccount)) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        try {
            return Tasks.forResult(work.call());
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
