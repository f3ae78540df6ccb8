package com.google.android.gms.auth.api.fallback.signin.internal;

import android.support.annotation.Nullable;

import net.openid.appauth.zzf;
import net.openid.appauth.zzg;
import net.openid.appauth.zzn;
import net.openid.appauth.zzt;
import net.openid.appauth.zzv;

/**
 * Fetches the configuration that was lost on recreation, then exchanges the already received
 * authorization code.
 */
final class AuthRequestConfigCallback implements zzv {
    private FallbackSignInActivity activity;
    private zzn authRequest;

    AuthRequestConfigCallback(FallbackSignInActivity activity, zzn authRequest) {
        this.activity = activity;
        this.authRequest = authRequest;
    }

    @Override
    public final void zzb(@Nullable zzt serviceConfiguration, @Nullable zzg authException) {
        // A failed fetch still passes its exception on, and the exchange records it with the
        // response.
        activity.tokenResponse = new zzf(serviceConfiguration);
        activity.exchangeAuthorizationCode(authRequest, authException);
    }
}
