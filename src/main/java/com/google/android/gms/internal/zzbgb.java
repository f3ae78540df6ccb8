package com.google.android.gms.internal;

import android.content.Context;

public final class zzbgb {
    private final Context context;

    public zzbgb(Context context) {
        this.context = context;
    }
}
