package net.openid.appauth;

import android.net.Uri;

import java.io.IOException;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the OAuth library's service configuration and its discovery fetch. */
public final class zzt implements Serializable {
    final String authorizationEndpoint;
    final String tokenEndpoint;

    zzt(String authorizationEndpoint, String tokenEndpoint) {
        this.authorizationEndpoint = authorizationEndpoint;
        this.tokenEndpoint = tokenEndpoint;
    }

    /** Fetches the discovery document on this thread; the system property appauth.issuer replaces the issuer. */
    public static void zza(Uri issuer, zzv callback) {
        String url = System.getProperty("appauth.issuer", issuer.toString()) + "/.well-known/openid-configuration";
        zzt configuration = null;
        zzg exception = null;
        try {
            JSONObject document = zzq.fetch(url, null);
            configuration = new zzt(document.getString("authorization_endpoint"), document.getString("token_endpoint"));
        } catch (IOException | JSONException e) {
            exception = zzg.zza(e);
        }
        callback.zzb(configuration, exception);
    }
}
