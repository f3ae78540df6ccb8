package com.google.android.gms.auth.api.fallback.signin.internal;

import android.support.annotation.Nullable;

import net.openid.appauth.zzf;
import net.openid.appauth.zzg;
import net.openid.appauth.zzt;
import net.openid.appauth.zzv;

/**
 * Receives the service configuration for a fresh sign-in and starts the authorization request.
 */
final class ServiceConfigCallback implements zzv {
    private FallbackSignInActivity activity;

    ServiceConfigCallback(FallbackSignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void zzb(@Nullable zzt serviceConfiguration, @Nullable zzg authException) {
        // The flag is set before the request starts, so a save during the browser step keeps it;
        // it is set even when the fetch failed.
        activity.tokenResponse = new zzf(serviceConfiguration);
        activity.isExchangingToken = true;
        activity.handleAuthorizationResponse(serviceConfiguration, authException);
    }
}
