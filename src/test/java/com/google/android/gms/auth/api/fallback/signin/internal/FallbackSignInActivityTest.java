/*
 * Drives FallbackSignInActivity through SignInExample's helpers against a local sign-in service.
 * The tests check the browser URI it opens, the account it returns, and that a recreated activity
 * finishes without starting a new request. They also check the error codes for bad intents, an
 * unreachable service and a denied or altered code, and success with no id token. Each test starts
 * its own service because the helpers point HTTPS at the latest one started.
 */
package com.google.android.gms.auth.api.fallback.signin.internal;

import static com.google.android.gms.auth.api.fallback.signin.internal.SignInExample.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FallbackSignInActivityTest {
    /**
     * The service copies these claims into the id token it mints. Because exp is already set, the
     * service keeps it, so the account's expiry must equal 2000000000.
     */
    private static final String CLAIMS = "{\"sub\":\"7\",\"email\":\"eve@example.org\",\"name\":\"Eve Ng\","
            + "\"given_name\":\"Eve\",\"family_name\":\"Ng\",\"exp\":2000000000}";

    /**
     * Delivers the redirect, requires RESULT_OK and decodes the account from the parcelled result.
     */
    private static GoogleSignInAccount finish(ActivityController<FallbackSignInActivity> controller, Uri redirect) {
        redirect(controller, redirect);
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        return account(result(controller.get()));
    }

    /**
     * Requires RESULT_CANCELED and returns the errorCode extra, or -1 when it is absent.
     */
    private static int errorCode(ActivityController<FallbackSignInActivity> controller) {
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
        return result(controller.get()).getIntExtra("errorCode", -1);
    }

    @Test
    public void startOpensAuthorizationEndpoint() throws Exception {
        startService(CLAIMS);
        launch(signInIntent("android-id", "openid", "email"));
        Intent browser = openBrowser();
        Uri uri = browser.getData();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Expects the Android client id, response type code, the space-joined scopes, the server
        // client id as audience, and a redirect URI whose scheme is the calling package.
        assertEquals("android-id code openid email server-client-id " + CALLING_PACKAGE + ":/oauth2redirect",
                String.join(" ", uri.getQueryParameter("client_id"), uri.getQueryParameter("response_type"),
                        uri.getQueryParameter("scope"), uri.getQueryParameter("audience"), uri.getQueryParameter("redirect_uri")));
        assertNotNull(uri.getQueryParameter("state"));
    }

    @Test
    public void finishReturnsAccountFromIdToken() throws Exception {
        startService(CLAIMS);
        GoogleSignInAccount account = finish(launch(signInIntent("android-id", "openid", "email")), browse());
        assertEquals("7 eve@example.org Eve Ng Eve Ng 2000000000", String.join(" ", account.getId(), account.getEmail(),
                account.getDisplayName(), account.getGivenName(), account.getFamilyName(), "" + account.getExpirationTimeSecs()));
        assertEquals(new HashSet<>(Arrays.asList(new Scope("openid"), new Scope("email"))), account.getGrantedScopes());
        // An id token with header, payload and signature splits into three parts at its dots. 36
        // is the length of a UUID string, which is what the service issues as its server_code.
        assertEquals(3, account.getIdToken().split("\\.").length);
        assertEquals(36, account.getServerAuthCode().length());
    }

    @Test
    public void recreatedActivityFinishesWithoutSecondRequest() throws Exception {
        startService(CLAIMS);
        var controller = launch(signInIntent("android-id", "openid"));
        Uri redirect = browse();
        // After recreation no new activity may start, and the redirect captured earlier must still
        // complete the sign-in.
        controller.recreate();
        assertNull(nextStartedActivity());
        assertEquals("eve@example.org", finish(controller, redirect).getEmail());
    }

    @Test
    public void failuresAndMissingIdTokenFinishAsReported() throws Exception {
        // stop() closes the proxy and the server, so the launches below cannot reach the issuer.
        startService(CLAIMS).stop();
        // A wrong action gives 8, INTERNAL_ERROR.
        assertEquals(8, errorCode(launch(signInIntent("android-id").setAction("other"))));
        // The right action with no config extra also gives INTERNAL_ERROR.
        assertEquals(8, errorCode(launch(new Intent("com.google.android.gms.auth.APPAUTH_SIGN_IN"))));
        // A null Android client id gives 10, DEVELOPER_ERROR.
        assertEquals(10, errorCode(launch(signInIntent(null))));
        // A valid request gives 7, NETWORK_ERROR, because the service is stopped.
        assertEquals(7, errorCode(launch(signInIntent("android-id"))));

        startService(CLAIMS);
        var controller = launch(signInIntent("android-id"));
        // Turns "code=abc" into "error=access_denied&x=abc", so the redirect reports a denial,
        // which is expected as DEVELOPER_ERROR.
        redirect(controller, Uri.parse(browse().toString().replace("code=", "error=access_denied&x=")));
        assertEquals(10, errorCode(controller));
        controller = launch(signInIntent("android-id"));
        // Turns "code=abc" into "code=xabc". The token endpoint finds no such code and answers 400
        // invalid_grant, which is expected as DEVELOPER_ERROR.
        redirect(controller, Uri.parse(browse().toString().replace("code=", "code=x")));
        assertEquals(10, errorCode(controller));

        // With null claims the token response has no id_token, so id and id token stay null while
        // the granted scope is still reported.
        startService(null);
        GoogleSignInAccount account = finish(launch(signInIntent("android-id", "email")), browse());
        assertNull(account.getId());
        assertNull(account.getIdToken());
        assertEquals(Collections.singleton(new Scope("email")), account.getGrantedScopes());
    }
}
