package net.openid.appauth;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the OAuth library's token request: the endpoint and the form parameters. */
public final class zzal {
    final zzt configuration;
    final Map<String, String> parameters = new LinkedHashMap<>();

    zzal(zzt configuration) {
        this.configuration = configuration;
    }
}
