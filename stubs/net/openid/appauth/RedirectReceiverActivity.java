package net.openid.appauth;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/** Stand-in for the OAuth library's redirect receiver: sends the completion intent with the result. */
public final class RedirectReceiverActivity extends Activity {
    /** The pending request and its completion intent, set by zzq. */
    static zzk request;
    static PendingIntent completionIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri redirect = getIntent().getData();
        String error = redirect.getQueryParameter("error");
        Intent result = error != null ? new Intent().putExtra(zzg.EXTRA, zzg.zza(false, error))
                : new Intent().putExtra(zzn.EXTRA, new zzn(request, redirect.getQueryParameter("code")));
        try {
            completionIntent.send(this, 0, result);
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
        finish();
    }
}
