/*
 * Runs a Google sign-in through the AppAuth library and returns the resulting account to the
 * calling activity. onCreate reads the sign-in options, the Android client ID, the scopes and a
 * redirect URI, then fetches the issuer configuration. ServiceConfigCallback passes that
 * configuration to handleServiceConfiguration, which opens the authorization request in a custom
 * tab. The redirect comes back through a completion intent to onNewIntent, which exchanges the
 * code for tokens; if authState was lost, it first fetches the configuration again through
 * AuthRequestConfigCallback. TokenResponseCallback hands the tokens to handleTokenResponse, which
 * builds the account, and every failure path finishes with a canceled result that carries a status
 * code.
 */
package com.google.android.gms.auth.api.fallback.signin.internal;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.SignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;
import com.google.android.gms.auth.api.signin.internal.SignInOptionsExtension;
import com.google.android.gms.common.annotation.KeepName;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.android.gms.internal.Logger;
import com.google.android.gms.internal.PackageManagerWrapper;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.NoClientAuthentication;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

import org.json.JSONException;
import org.json.JSONObject;

@KeepName
public class FallbackSignInActivity extends Activity {
    /**
     * The issuer from which the authorization service configuration is discovered, both at start
     * and when the configuration has to be fetched again.
     */
    private static final Uri ISSUER_URI = Uri.parse("https://accounts.google.com");
    /**
     * Written by the configuration callbacks and null until a fetch completes. It is not saved
     * across recreation, so onNewIntent treats null as a sign that it must fetch the configuration
     * again before exchanging the code.
     */
    AuthState authState;
    /**
     * Set to true once the first configuration fetch completes and saved in onSaveInstanceState. A
     * recreated activity therefore waits for the redirect instead of starting a second
     * authorization request.
     */
    boolean isExchangingToken;
    private final Logger logger;
    /**
     * Created in onCreate and disposed in onDestroy; it stays null when onCreate finishes early.
     */
    private AuthorizationService authService;
    private GoogleSignInOptions signInOptions;
    private String serverClientId;
    private String scopeString;
    /**
     * Used as the OAuth client ID of the authorization request. Without it, onCreate finishes with
     * a developer error.
     */
    private String androidClientId;
    private Uri redirectUri;

    public FallbackSignInActivity() {
        logger = new Logger("FallbackSignInActivity", new String[0]);
    }

    /**
     * Generate a {@link GoogleSignInAccount} from an id token. Basically just json decodes the payload to get the account information.
     *
     * @param idToken The id token to generate the account from.
     * @param scopes  The scopes to add to the account.
     * @return a {@link GoogleSignInAccount}, or null if the token is missing or malformed, or there's a json decoding or utf-8 encoding error.
     */
    private final GoogleSignInAccount buildAccountFromIdToken(String idToken, Set<Scope> scopes) {

        if (idToken == null) {
            return null;
        }

        // Get the payload which is the second field in the token.
        String[] parts = idToken.split("\\.");
        // A token such as "h.p.s" splits into three parts, and parts[1] ("p") is the payload.
        // Tokens with fewer than three parts are rejected; extra parts are ignored.
        if (parts.length < 3) {
            logger.warn("Malformed id token - incorrect number of parts");
            return null;
        }

        try {
            String encodedPayload = parts[1];
            // ID token segments use the URL-safe base64 alphabet with no padding or line breaks,
            // so the decoder flags must match.
            String decodedPayload = new String(Base64.decode(encodedPayload, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), "UTF-8");

            // Parse the payload json to get the account data
            JSONObject payload = new JSONObject(decodedPayload);
            // Each claim that is missing from the payload becomes null instead of throwing.
            String id = payload.optString("sub", null);
            String displayName = payload.optString("name", null);
            String givenName = payload.optString("given_name", null);
            String familyName = payload.optString("family_name", null);
            String email = payload.optString("email", null);
            Uri photo = payload.has("picture") ? Uri.parse(payload.getString("picture")) : null;
            // The claim is read with getString and then parsed, so both a numeric and a quoted
            // integer exp value yield the same seconds.
            Long expirationTimeSecs = payload.has("exp") ? Long.parseLong(payload.getString("exp")) : null;

            // The raw ID token is kept in the account only when the options asked for it.
            return GoogleSignInAccount.create(id, signInOptions.isIdTokenRequested() ? idToken : null, email, displayName, givenName,
                    familyName, photo, expirationTimeSecs, "ObfuscatedIdentifier", scopes);
        } catch (UnsupportedEncodingException e) {
            logger.warn("Malformed id token - UTF-8 encoding is not supported");
            return null;
        } catch (JSONException e) {
            logger.warn("Malformed id token - could not json decode payload");
            return null;
        }
    }

    /**
     * This requires authState to be set, and it throws IllegalStateException if the response has
     * no code. The token request repeats the original request's redirect URI, scope and code
     * verifier so the server can match the two. The result goes to TokenResponseCallback.
     */
    final void exchangeAuthorizationCode(AuthorizationResponse authorizationResponse, AuthorizationException exception) {
        // Records the authorization response in the state before the exchange, so the state
        // reflects it when the tokens arrive.
        authState.update(authorizationResponse, exception);

        Map<String, String> additionalParameters = getAdditionalParameters();
        net.openid.appauth.Preconditions.checkNotNull(additionalParameters, "additionalExchangeParameters cannot be null");
        if (authorizationResponse.authorizationCode == null) {
            throw new IllegalStateException("authorizationCode not available for exchange request");
        }
        TokenRequest tokenRequest = new TokenRequest.Builder(authorizationResponse.request.configuration, authorizationResponse.request.clientId)
                .setGrantType("authorization_code")
                .setRedirectUri(authorizationResponse.request.redirectUri)
                .setScope(authorizationResponse.request.scope)
                .setCodeVerifier(authorizationResponse.request.codeVerifier)
                .setAuthorizationCode(authorizationResponse.authorizationCode)
                .setAdditionalParameters(additionalParameters)
                .build();

        // No client secret is attached; the code verifier copied from the request accompanies the
        // code instead.
        authService.performTokenRequest(tokenRequest, NoClientAuthentication.INSTANCE, new TokenResponseCallback(this));
    }

    /**
     * Gets any additional parameters that should be sent to the auth endpoint.
     */
    private final Map<String, String> getAdditionalParameters() {
        // A new map is built on each call, so the authorization request and the token request
        // never share one. It is empty rather than null when there is no server client ID, which
        // satisfies the check in exchangeAuthorizationCode.
        Map<String, String> extraParameters = new HashMap<>();

        if (serverClientId != null) {
            // Ask for the server client ID as the audience.
            extraParameters.put("audience", serverClientId);
        }

        return extraParameters;
    }

    private final Status statusFromException(@Nullable AuthorizationException exception) {
        // A missing response or configuration that has no exception still reports an internal
        // error.
        if (exception == null) {
            return Status.RESULT_INTERNAL_ERROR;
        }

        // Log the exception first since it may be useful to have details associated with the status.
        logger.error(exception.toString());

        // Only the code and the description carry over into the Status. Codes that are not listed
        // fall through to an internal error.
        switch (exception.code) {
            case 1:
            case 2:
                return new Status(CommonStatusCodes.CANCELED, exception.errorDescription);
            case 3:
                return new Status(CommonStatusCodes.NETWORK_ERROR, exception.errorDescription);
            case 1000:
            case 1002:
            case 1004:
            case 1007:
            case 2000:
            case 2001:
            case 2002:
            case 2004:
            case 2005:
            case 2006:
                return new Status(CommonStatusCodes.DEVELOPER_ERROR, exception.errorDescription);
            default:
                return new Status(CommonStatusCodes.INTERNAL_ERROR, exception.errorDescription);
        }
    }

    /**
     * The caller always gets RESULT_CANCELED.
     */
    private final void finishWithStatus(Status status) {
        Intent intent = new Intent();
        // Only the numeric code reaches the caller; the status message is dropped here.
        intent.putExtra("errorCode", status.getStatusCode());
        finishWithResult(RESULT_CANCELED, intent);
    }

    private final void finishWithResult(int result, @Nullable Intent data) {
        logger.debug("finish() with " + result);
        setResult(result, data);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.debug("onCreate()");

        // A fresh launch reads the options from the intent, while a recreated activity restores
        // what onSaveInstanceState wrote.
        if (savedInstanceState == null) {
            Intent intent = getIntent();

            // A wrong action, a missing config or missing options all leave signInOptions null,
            // which ends the flow at the check below.
            if (!"com.google.android.gms.auth.APPAUTH_SIGN_IN".equals(intent.getAction())) {
                logger.error("Unknown action set to FallbackSignInActivity! " + intent.getAction());
            } else {
                SignInConfiguration signInConfig = intent.getParcelableExtra("config");
                if (signInConfig == null) {
                    logger.warn("No sign in configuration!");
                } else {
                    signInOptions = signInConfig.getGoogleSignInOptions();
                    if (signInOptions == null) {
                        logger.warn("Invalid sign in configuration!");
                    }
                }
            }

            if (signInOptions == null) {
                finishWithStatus(Status.RESULT_INTERNAL_ERROR);
                return;
            }
        } else {
            signInOptions = savedInstanceState.getParcelable("signInOptions");
            isExchangingToken = savedInstanceState.getBoolean("isExchangingToken");
        }

        // This may be null, in which case no audience parameter is sent.
        serverClientId = signInOptions.getServerClientId();

        // Extension options of the fallback sign-in type.
        SignInOptionsExtension fallbackOptions = signInOptions.getExtension(2);
        if (fallbackOptions != null) {
            androidClientId = fallbackOptions.getBundle().getString("com.google.android.gms.auth.androidClientId");
        }

        // A missing extension and a missing client ID both produce the same developer error.
        if (fallbackOptions == null || androidClientId == null) {
            finishWithStatus(new Status(CommonStatusCodes.DEVELOPER_ERROR, "You must provide an android client ID through SignInFallbackOptions"));
            return;
        }

        // The scope array is joined with single spaces, the form the authorization request's scope
        // parameter expects.
        scopeString = TextUtils.join(" ", CollectionUtils.listOf(signInOptions.getScopeArray()));

        new PackageManagerWrapper(this);
        // This is non-null only when the activity was started for a result.
        ComponentName callingActivity = getCallingActivity();
        String callingPackage = null;
        if (callingActivity != null) {
            String packageName = callingActivity.getPackageName();
            if (packageName == null) {
                Log.e("PackageManagerWrapper", "getCallingPackage(): Couldn't get a package name from " + callingActivity);
            } else {
                callingPackage = packageName;
            }
        }
        // Redirect back through a scheme named after the calling package.
        redirectUri = Uri.parse(callingPackage + ":/oauth2redirect");
        authService = new AuthorizationService(this);

        // After recreation in the middle of the flow, no new request is started; the pending
        // redirect arrives through onNewIntent.
        if (!isExchangingToken) {
            // Kick off obtaining the configuration to make the auth request, unless we're already exchanging an access code.
            AuthorizationServiceConfiguration.fetchFromIssuer(ISSUER_URI, new ServiceConfigCallback(this));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logger.debug("onDestroy()");

        if (authService != null) {
            authService.dispose();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        logger.debug("onNewIntent()");

        AuthorizationResponse authorization = AuthorizationResponse.fromIntent(intent);
        AuthorizationException authException = AuthorizationException.fromIntent(intent);
        // Any exception or missing response ends the flow. Without an exception, the status is an
        // internal error.
        if (authorization == null || authException != null) {
            logger.error("AuthorizationResponse error!");
            finishWithStatus(statusFromException(authException));
        } else {
            if (authState == null) {
                // No configuration yet, so fetch it before exchanging the code.
                AuthorizationServiceConfiguration.fetchFromIssuer(ISSUER_URI, new AuthRequestConfigCallback(this, authorization));
            } else {
                // Now exchange auth code for tokens.
                exchangeAuthorizationCode(authorization, authException);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        logger.debug("onSaveInstanceState()");
        // authState and the derived fields are not saved; onCreate rebuilds the fields and
        // onNewIntent fetches the configuration again.
        outState.putParcelable("signInOptions", signInOptions);
        outState.putBoolean("isExchangingToken", isExchangingToken);
    }

    /**
     * Invoked through TokenResponseCallback once the code exchange completes.
     */
    protected final void handleTokenResponse(@Nullable TokenResponse tokenResponse, @Nullable AuthorizationException authException) {
        if (tokenResponse != null) {
            // Stores the tokens so that getIdToken and getScopeSet below read the values granted
            // by this exchange.
            authState.update(tokenResponse, authException);

            String idToken = authState.getIdToken();

            Collection<String> scopeStrings = authState.getScopeSet();
            Preconditions.checkNotNull(scopeStrings, "scopeStrings can't be null.");
            String[] scopeArray = scopeStrings.toArray(new String[scopeStrings.size()]);
            Preconditions.checkNotNull(scopeArray, "scopeStrings can't be null.");
            Set<Scope> scopes = new HashSet<>(scopeArray.length);
            for (String scope : scopeArray) {
                // Empty scope strings are skipped, and duplicates collapse in the set.
                if (!TextUtils.isEmpty(scope)) {
                    scopes.add(new Scope(scope));
                }
            }

            // Build a google account from the payload so we have all the details from the id token.
            GoogleSignInAccount signInAccount = buildAccountFromIdToken(idToken, scopes);
            if (signInAccount == null) {
                // Used when no usable ID token exists, so the account has no identity fields. The
                // access token expiry is converted from milliseconds to seconds, for example
                // 3600000 becomes 3600.
                signInAccount = GoogleSignInAccount.create(null, null, null, null, null,
                        authState.getAccessTokenExpirationTime() / 1000L, "ObfuscatedIdentifier", scopes);
            }

            // Stash the server auth code to return the signInResult.
            if (signInOptions.isServerAuthCodeRequested()) {
                // The server code comes from the extra parameter "server_code" of the token
                // response, and it is null when that parameter is absent.
                signInAccount.setServerAuthCode(tokenResponse.additionalParameters.get("server_code"));
            }

            Intent resultIntent = new Intent();
            // The caller receives the account wrapped in a SignInAccount under "signInAccount".
            resultIntent.putExtra("signInAccount", SignInAccount.create(signInAccount));
            finishWithResult(RESULT_OK, resultIntent);
        } else {
            logger.error("No TokenResponse!");
            finishWithStatus(statusFromException(authException));
        }
    }

    /**
     * Invoked through ServiceConfigCallback after the first configuration fetch.
     */
    protected final void handleServiceConfiguration(@Nullable AuthorizationServiceConfiguration serviceConfiguration, @Nullable AuthorizationException authException) {
        if (serviceConfiguration == null || authException != null) {
            logger.error("AuthorizationException: " + authException);
            finishWithStatus(statusFromException(authException));
            return;
        }

        // Requests an authorization code for the Android client ID, with the same extra parameters
        // that the token exchange later sends.
        AuthorizationRequest authRequest = new AuthorizationRequest.Builder(serviceConfiguration, androidClientId, "code", redirectUri)
                .setScope(scopeString)
                .setAdditionalParameters(getAdditionalParameters())
                .build();

        Intent resultIntent = new Intent(this, FallbackSignInActivity.class);
        // Routes the result back to this instance in onNewIntent and clears any activities above
        // it.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent completionIntent = PendingIntent.getActivity(this, 0, resultIntent, 0);

        // Opens the request in a custom tab; the result comes back through completionIntent.
        authService.performAuthorizationRequest(authRequest, completionIntent, null, authService.createCustomTabsIntentBuilder().build());
    }
}
