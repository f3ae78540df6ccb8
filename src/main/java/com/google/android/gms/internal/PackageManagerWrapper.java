/*
 * Keeps the Context passed at construction and offers no methods.
 */
package com.google.android.gms.internal;

import android.content.Context;

public final class PackageManagerWrapper {
    private final Context context;

    public PackageManagerWrapper(Context context) {
        this.context = context;
    }
}
