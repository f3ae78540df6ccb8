package net.openid.appauth;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the OAuth library's authorization service; its network calls run on the calling thread. */
public final class zzq {
    private final Context context;

    public zzq(Context context) {
        this.context = context;
    }

    /** GETs the URL, or POSTs the form to it, and reads the JSON answer, an error's too. */
    static JSONObject fetch(String url, String form) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }

    static Uri.Builder withParameters(Uri.Builder uri, Map<String, String> parameters) {
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            uri.appendQueryParameter(parameter.getKey(), parameter.getValue());
        }
        return uri;
    }

    /** The browser intent's builder; it is this service itself. */
    public zzq zza() {
        return this;
    }

    public Intent build() {
        return new Intent(Intent.ACTION_VIEW);
    }

    /** Opens the request in the browser; RedirectReceiverActivity sends the completion intent. */
    public void zza(zzk request, PendingIntent completionIntent, PendingIntent cancelIntent, Intent browserIntent) {
        RedirectReceiverActivity.request = request;
        RedirectReceiverActivity.completionIntent = completionIntent;
        Uri uri = withParameters(Uri.parse(request.zzqqw.authorizationEndpoint).buildUpon(), request.parameters).build();
        context.startActivity(browserIntent.setData(uri));
    }

    public void zza(zzal request, zzai clientAuthentication, zzs callback) {
        zzao response = null;
        zzg exception = null;
        try {
            String form = withParameters(new Uri.Builder(), request.parameters).build().getEncodedQuery();
            JSONObject json = fetch(request.configuration.tokenEndpoint, form);
            if (json.has("error")) {
                exception = zzg.zza(true, json.getString("error"));
            } else {
                response = new zzao(json);
            }
        } catch (IOException | JSONException e) {
            exception = zzg.zza(e);
        }
        callback.zzb(response, exception);
    }

    public void dispose() {
    }
}
