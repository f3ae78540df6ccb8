/*
 * Plays the host app, the browser and the redirect around FallbackSignInActivity under
 * Robolectric, and also runs as an example whose claims and scopes come from system properties.
 * The flow must go in order: startService, launch with signInIntent, browse, redirect, then result
 * and account. browse opens the browser intent and performs the authorization request over HTTP
 * without following the redirect. management holds the library's activity from openBrowser until
 * redirect, so each redirect belongs to the most recent openBrowser.
 */
package com.google.android.gms.auth.api.fallback.signin.internal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.SignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;
import com.google.android.gms.auth.api.signin.internal.SignInOptionsExtension;
import com.google.android.gms.common.api.Scope;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;

import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.RedirectUriReceiverActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.SignInService;

/** The start: the host's part of a sign-in against the sign-in service stand-in (README). */
@RunWith(RobolectricTestRunner.class)
public class SignInExample {
    /**
     * Package of the fake calling activity. The tests expect it as the redirect URI's scheme.
     */
    static final String CALLING_PACKAGE = "com.example.app";
    /** The library's activity between the app and the browser, as the host keeps it while the browser shows. */
    private static ActivityController<AuthorizationManagementActivity> management;

    /** Runs the service as the issuer that FallbackSignInActivity names, which this host trusts and reaches. */
    static SignInService startService(String claims) throws Exception {
        SignInService service = new SignInService("accounts.google.com", claims);
        // Sends every HTTPS connection through the service's loopback proxy, so requests to the
        // issuer's host reach the local server. A later call replaces these settings.
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", String.valueOf(service.proxyPort()));
        // Makes HttpsURLConnections created after this trust the certificate generated for the
        // service.
        HttpsURLConnection.setDefaultSSLSocketFactory(service.tls.getSocketFactory());
        return service;
    }

    /**
     * Registers a package with a VIEW/BROWSABLE filter for http and https, so that an app exists
     * to open the authorization URI. addActivityIfNotPresent skips an activity that is already
     * registered.
     */
    private static void installBrowser() {
        PackageInfo browser = new PackageInfo();
        browser.packageName = "com.example.browser";
        browser.signatures = new Signature[] {new Signature("00")};
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(browser);
        ComponentName activity = new ComponentName(browser.packageName, "Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        packages.addActivityIfNotPresent(activity);
        packages.addIntentFilterForActivity(activity, filter);
    }

    /**
     * Builds the APPAUTH_SIGN_IN intent. The scope strings become Scope objects, the server client
     * id is fixed, and both an id token and a server auth code are requested. The Android client
     * id travels, possibly null, in extension type 2 under its key.
     */
    static Intent signInIntent(String androidClientId, String... scopes) {
        Bundle fallbackOptions = new Bundle();
        fallbackOptions.putString("com.google.android.gms.auth.androidClientId", androidClientId);
        GoogleSignInOptions options = new GoogleSignInOptions(Arrays.stream(scopes).map(Scope::new)
                .collect(Collectors.toList()), "server-client-id", true, true, Arrays.asList(new SignInOptionsExtension(2, fallbackOptions)));
        return new Intent("com.google.android.gms.auth.APPAUTH_SIGN_IN").putExtra("config", new SignInConfiguration(options));
    }

    static ActivityController<FallbackSignInActivity> launch(Intent intent) {
        installBrowser();
        // The library's background tasks run as they are started, their results on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        var controller = Robolectric.buildActivity(FallbackSignInActivity.class, intent);
        // Gives the activity a caller, and the tests expect that caller's package in the redirect
        // URI.
        shadowOf(controller.get()).setCallingActivity(new ComponentName(CALLING_PACKAGE, "Main"));
        // setup runs create, start, postCreate, resume and visible in turn.
        return controller.setup();
    }

    static Intent nextStartedActivity() {
        // Removes and returns the next intent started through the application, or null when none
        // is queued.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the library's activity, which opens the browser; returns the browser's intent. */
    static Intent openBrowser() {
        // Pausing and stopping leave the library's activity as it would be while the browser is in
        // front, ready for redirect to restart it.
        management = Robolectric.buildActivity(AuthorizationManagementActivity.class, nextStartedActivity()).setup();
        management.pause().stop();
        return nextStartedActivity();
    }

    /** The browser: returns where the authorization URI redirects. */
    static Uri browse() throws Exception {
        // Requests the authorization URI directly. With redirects off, the 302's Location header
        // is the redirect URI carrying the code and the state.
        HttpURLConnection connection = (HttpURLConnection) new URL(openBrowser().getDataString()).openConnection();
        connection.setInstanceFollowRedirects(false);
        return Uri.parse(connection.getHeaderField("Location"));
    }

    static void redirect(ActivityController<FallbackSignInActivity> controller, Uri redirect) {
        // Feeds the redirect to the library's receiver, resumes the management activity so it
        // starts the intent back to the activity under test, delivers that intent, then idles the
        // main looper so posted results run.
        Robolectric.buildActivity(RedirectUriReceiverActivity.class, new Intent(Intent.ACTION_VIEW, redirect)).create();
        management.newIntent(nextStartedActivity()).restart().start().resume();
        controller.newIntent(nextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The result, parcelled as a real host does. */
    static Intent result(Activity activity) {
        // Round-trips the result through a Parcel so the account's parcel code runs.
        // setDataPosition(0) rewinds the parcel before reading.
        Parcel parcel = Parcel.obtain();
        shadowOf(activity).getResultIntent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    static GoogleSignInAccount account(Intent result) {
        // A missing signInAccount extra gives null and throws NullPointerException here.
        return ((SignInAccount) result.getParcelableExtra("signInAccount")).getGoogleSignInAccount();
    }

    @Test
    public void run() throws Exception {
        // With claims unset, no id token is minted. Scopes default to openid and split on spaces,
        // so -Dscopes="openid email" requests two.
        startService(System.getProperty("claims"));
        var controller = launch(signInIntent("android-client-id", System.getProperty("scopes", "openid").split(" ")));
        redirect(controller, browse());
        Intent result = result(controller.get());
        // A cancelled result carries only an errorCode, so the account is read only on RESULT_OK.
        if (shadowOf(controller.get()).getResultCode() != Activity.RESULT_OK) {
            System.out.println("RESULT_CANCELED, errorCode " + result.getIntExtra("errorCode", -1));
            return;
        }
        GoogleSignInAccount account = account(result);
        System.out.println("RESULT_OK\nid: " + account.getId() + "\nemail: " + account.getEmail() + "\nname: "
                + account.getDisplayName() + " (" + account.getGivenName() + " " + account.getFamilyName() + ")\nexpires: "
                + account.getExpirationTimeSecs() + "\nscopes: " + account.getGrantedScopes() + "\nid token: "
                + account.getIdToken() + "\nserver auth code: " + account.getServerAuthCode());
    }
}
