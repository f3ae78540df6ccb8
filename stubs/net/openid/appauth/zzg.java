package net.openid.appauth;

import android.content.Intent;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/** Stand-in for the OAuth library's exception: a code and the error, carried in an intent. */
public final class zzg extends Exception {
    static final String EXTRA = "authorizationException";
    /** RFC 6749's error codes in its order: 4.1.2.1 (authorization) and 5.2 (token). */
    private static final String[] ERRORS = {
            "invalid_request unauthorized_client access_denied unsupported_response_type invalid_scope server_error temporarily_unavailable",
            "invalid_request invalid_client invalid_grant unauthorized_client unsupported_grant_type invalid_scope"};
    public final int code;
    public final String zzqpt;

    private zzg(int code, String error) {
        super(error);
        this.code = code;
        zzqpt = error;
    }

    /** 3: network failure, 4: no JSON answer. */
    static zzg zza(Exception e) {
        return new zzg(e instanceof IOException ? 3 : 4, e.toString());
    }

    /** 1000 or 2000 plus the error's index; an unlisted error takes the next code. */
    static zzg zza(boolean token, String error) {
        List<String> errors = Arrays.asList(ERRORS[token ? 1 : 0].split(" "));
        int index = errors.indexOf(error);
        return new zzg((token ? 2000 : 1000) + (index < 0 ? errors.size() : index), error);
    }

    public static zzg zzr(Intent intent) {
        return (zzg) intent.getSerializableExtra(EXTRA);
    }
}
