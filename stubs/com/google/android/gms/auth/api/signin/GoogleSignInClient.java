// Stand-in for the Google Sign-In client: silent sign-in succeeds only while the local player of
// GamesStandIn is signed in (else fails with SIGN_IN_REQUIRED); the sign-in intent carries the
// options and is answered through GoogleSignIn.getSignedInAccountFromIntent.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStandIn;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_CONFIG = "config";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).putExtra(EXTRA_CONFIG, options);
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        if (GamesStandIn.account == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        return Tasks.forResult(GamesStandIn.signIn(options));
    }

    public Task<Void> signOut() {
        GamesStandIn.account = null;
        return Tasks.forResult(null);
    }
}
