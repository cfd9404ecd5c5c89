/*
 * Stand-in for GamesActivityResultCodes of Google Play services (not rebuilt here), with the
 * documented value.
 */
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
    public static final int RESULT_RECONNECT_REQUIRED = 10001;
}
