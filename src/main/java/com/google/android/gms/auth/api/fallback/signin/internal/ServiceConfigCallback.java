/*
 * Handles the configuration fetched when a fresh sign-in starts. It stores a new AuthState in the
 * activity, marks it as exchanging so a recreated activity does not fetch again, then passes the
 * result on to build the authorization request.
 */
package com.google.android.gms.auth.api.fallback.signin.internal;

import android.support.annotation.Nullable;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationServiceConfiguration;

final class ServiceConfigCallback implements AuthorizationServiceConfiguration.RetrieveConfigurationCallback {
    private FallbackSignInActivity activity;

    ServiceConfigCallback(FallbackSignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFetchConfigurationCompleted(@Nullable AuthorizationServiceConfiguration serviceConfiguration, @Nullable AuthorizationException authException) {
        activity.authState = new AuthState(serviceConfiguration);
        // This is set before the result is checked, so it is true even when the fetch failed.
        activity.isExchangingToken = true;
        activity.handleServiceConfiguration(serviceConfiguration, authException);
    }
}
