// Stand-in for Google Sign-In (play-services-auth) entry point. The account is the local player of
// GamesStandIn. getSignedInAccountFromIntent signs the player in when given back the intent of
// GoogleSignInClient.getSignInIntent() (the finished sign-in screen); a null or other intent is a
// cancelled sign-in (status 12501, SIGN_IN_CANCELLED).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStandIn;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return GamesStandIn.account;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !GoogleSignInClient.ACTION_SIGN_IN.equals(data.getAction())) {
            return Tasks.forException(new ApiException(new Status(12501)));
        }
        GoogleSignInOptions options = data.getParcelableExtra(GoogleSignInClient.EXTRA_CONFIG);
        return Tasks.forResult(GamesStandIn.signIn(options));
    }
}
