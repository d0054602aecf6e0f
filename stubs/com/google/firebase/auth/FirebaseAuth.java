// Stand-in for Firebase Authentication: one process-wide instance; signing in with a Play Games
// credential exchanges its server auth code (GamesStandIn.serverAuthCodes, one use) for a user
// made from that player. Completes on the main thread; nothing goes to the network.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.GamesStandIn;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private volatile FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public String getUid() {
        FirebaseUser user = currentUser;
        return user == null ? null : user.getUid();
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            GoogleSignInAccount player = GamesStandIn.serverAuthCodes.remove(credential.serverAuthCode);
            if (player == null) {
                source.setException(new FirebaseException("The supplied auth credential is malformed or has expired."));
                return;
            }
            FirebaseUser user = new FirebaseUser("pg" + player.getId(), player.getDisplayName(), player.getPhotoUrl());
            currentUser = user;
            source.setResult(() -> user);
        });
        return source.getTask();
    }

    public void signOut() {
        currentUser = null;
    }
}
