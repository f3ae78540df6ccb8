package net.openid.appauth;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the OAuth library's token response: every field in zzqrh, and when the access token expires. */
public final class zzao {
    final Long accessTokenExpirationTime;
    public final Map<String, String> zzqrh = new HashMap<>();

    zzao(JSONObject json) throws JSONException {
        accessTokenExpirationTime = json.has("expires_in") ? System.currentTimeMillis() + 1000 * json.getLong("expires_in") : null;
        for (Iterator<String> names = json.keys(); names.hasNext(); ) {
            String name = names.next();
            zzqrh.put(name, json.getString(name));
        }
    }
}
