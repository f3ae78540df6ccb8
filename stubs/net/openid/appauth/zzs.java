package net.openid.appauth;

/** Stand-in for the OAuth library: receives a token response or the failure. */
public interface zzs {
    void zzb(zzao response, zzg exception);
}
