// Stand-in for the Play Games v1 status codes (the snapshot ones in use).
package com.google.android.gms.games;

public final class GamesClientStatusCodes {
    public static final int SNAPSHOT_NOT_FOUND = 26570;
    public static final int SNAPSHOT_CONTENTS_UNAVAILABLE = 26572;
    public static final int SNAPSHOT_FOLDER_UNAVAILABLE = 26575;
    public static final int SNAPSHOT_CONFLICT_MISSING = 26576;

    private GamesClientStatusCodes() {
    }
}
