/*
 * Resumes a code exchange once the issuer configuration has been fetched. It builds the activity's
 * AuthState from that configuration, then passes the stored authorization response and any fetch
 * error to the activity's code exchange.
 */
package com.google.android.gms.auth.api.fallback.signin.internal;

import android.support.annotation.Nullable;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationServiceConfiguration;

final class AuthRequestConfigCallback implements AuthorizationServiceConfiguration.RetrieveConfigurationCallback {
    private FallbackSignInActivity activity;
    private AuthorizationResponse authResponse;

    AuthRequestConfigCallback(FallbackSignInActivity activity, AuthorizationResponse authResponse) {
        this.activity = activity;
        this.authResponse = authResponse;
    }

    @Override
    public final void onFetchConfigurationCompleted(@Nullable AuthorizationServiceConfiguration serviceConfiguration, @Nullable AuthorizationException authException) {
        // This has to be set before the exchange, because exchangeAuthorizationCode starts by
        // calling authState.update.
        activity.authState = new AuthState(serviceConfiguration);
        activity.exchangeAuthorizationCode(authResponse, authException);
    }
}
