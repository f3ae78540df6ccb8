package net.openid.appauth;

import android.content.Intent;

import java.io.Serializable;

/** Stand-in for the OAuth library's authorization response: the request and its code, carried in an intent. */
public final class zzn implements Serializable {
    static final String EXTRA = "authorizationResponse";
    public final zzk zzqrt;
    public final String zzqrv;

    zzn(zzk request, String authorizationCode) {
        zzqrt = request;
        zzqrv = authorizationCode;
    }

    public static zzn zzs(Intent intent) {
        return (zzn) intent.getSerializableExtra(EXTRA);
    }
}
