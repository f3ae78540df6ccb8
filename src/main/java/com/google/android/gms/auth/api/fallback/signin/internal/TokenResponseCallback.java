package com.google.android.gms.auth.api.fallback.signin.internal;

import android.support.annotation.Nullable;

import net.openid.appauth.zzao;
import net.openid.appauth.zzg;
import net.openid.appauth.zzs;

/**
 * Forwards the token endpoint result, which may be a null response with an exception, to the
 * activity.
 */
final class TokenResponseCallback implements zzs {
    private FallbackSignInActivity activity;

    TokenResponseCallback(FallbackSignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void zzb(@Nullable zzao response, @Nullable zzg ex) {
        activity.handleTokenResponse(response, ex);
    }
}
