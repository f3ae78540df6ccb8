package net.openid.appauth;

import java.util.Arrays;
import java.util.Collection;

/** Stand-in for the OAuth library's auth state: the last authorization and token responses. */
public final class zzf {
    private zzn authorizationResponse;
    private zzao tokenResponse;

    public zzf(zzt configuration) {
    }

    public void zzb(zzn response, zzg exception) {
        authorizationResponse = response;
    }

    public void zzc(zzao response, zzg exception) {
        tokenResponse = response;
    }

    public String getIdToken() {
        return tokenResponse.zzqrh.get("id_token");
    }

    /** The granted scopes: the token response's, else the authorization request's. */
    public Collection<String> zzdfc() {
        return Arrays.asList(tokenResponse.zzqrh.getOrDefault("scope", authorizationResponse.zzqrt.zzqrc).split(" "));
    }

    /** When the access token expires, in milliseconds. */
    public Long zzdfd() {
        return tokenResponse.accessTokenExpirationTime;
    }
}
