package net.openid.appauth;

import java.util.Map;

/** Stand-in for the OAuth library's token request builder; a null value is left out. */
public final class zzan {
    private final zzal request;

    public zzan(zzt configuration, String clientId) {
        request = new zzal(configuration);
        put("client_id", clientId);
    }

    private zzan put(String name, String value) {
        if (value != null) {
            request.parameters.put(name, value);
        }
        return this;
    }

    public zzan zzuy(String grantType) {
        return put("grant_type", grantType);
    }

    public zzan zzx(String redirectUri) {
        return put("redirect_uri", redirectUri);
    }

    public zzan zzuz(String scope) {
        return put("scope", scope);
    }

    public zzan zzvb(String codeVerifier) {
        return put("code_verifier", codeVerifier);
    }

    public zzan zzva(String authorizationCode) {
        return put("code", authorizationCode);
    }

    public zzan zzaw(Map<String, String> additionalParameters) {
        request.parameters.putAll(additionalParameters);
        return this;
    }

    public zzal zzdft() {
        return request;
    }
}
