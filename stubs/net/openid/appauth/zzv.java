package net.openid.appauth;

/** Stand-in for the OAuth library: receives a fetched service configuration or the failure. */
public interface zzv {
    void zzb(zzt serviceConfiguration, zzg exception);
}
