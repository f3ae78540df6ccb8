package net.openid.appauth;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.UUID;

/** Stand-in for the OAuth library's authorization request: its fields and its URI's parameters. */
public final class zzk implements Serializable {
    public final zzt zzqqw;
    public final String zzqqx;
    public final String zzqrb;
    public String zzqrc;
    /** The PKCE code verifier; none is sent, so it stays null. */
    public String zzqrd;
    final LinkedHashMap<String, String> parameters = new LinkedHashMap<>();

    zzk(zzt configuration, String clientId, String responseType, String redirectUri) {
        zzqqw = configuration;
        zzqqx = clientId;
        zzqrb = redirectUri;
        parameters.put("client_id", clientId);
        parameters.put("response_type", responseType);
        parameters.put("redirect_uri", redirectUri);
        parameters.put("state", UUID.randomUUID().toString());
    }
}
