// Stand-in for the Firebase Authentication user: uid, display name and photo of the player.
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {
    private final String uid;
    private final String displayName;
    private final Uri photoUrl;

    public FirebaseUser(String uid, String displayName, Uri photoUrl) {
        this.uid = uid;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
