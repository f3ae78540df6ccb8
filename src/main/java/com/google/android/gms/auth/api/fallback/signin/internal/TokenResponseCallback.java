/*
 * Forwards the result of the token request started in exchangeAuthorizationCode to
 * handleTokenResponse, which finishes the activity with either a sign-in account or an error
 * status.
 */
package com.google.android.gms.auth.api.fallback.signin.internal;

import android.support.annotation.Nullable;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.TokenResponse;

final class TokenResponseCallback implements AuthorizationService.TokenResponseCallback {
    private FallbackSignInActivity activity;

    TokenResponseCallback(FallbackSignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTokenRequestCompleted(@Nullable TokenResponse response, @Nullable AuthorizationException ex) {
        activity.handleTokenResponse(response, ex);
    }
}
