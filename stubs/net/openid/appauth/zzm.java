package net.openid.appauth;

import android.net.Uri;

import java.util.Map;

/** Stand-in for the OAuth library's authorization request builder. */
public final class zzm {
    private final zzk request;

    public zzm(zzt configuration, String clientId, String responseType, Uri redirectUri) {
        request = new zzk(configuration, clientId, responseType, redirectUri.toString());
    }

    public zzm zzuj(String scope) {
        request.zzqrc = scope;
        request.parameters.put("scope", scope);
        return this;
    }

    public zzm zzat(Map<String, String> additionalParameters) {
        request.parameters.putAll(additionalParameters);
        return this;
    }

    public zzk zzdfj() {
        return request;
    }
}
