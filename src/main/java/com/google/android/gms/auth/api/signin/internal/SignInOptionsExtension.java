/*
 * Pairs an integer type with its settings Bundle. GoogleSignInOptions keys stored bundles by the
 * type's decimal string and rebuilds this pair on lookup.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.Bundle;

public final class SignInOptionsExtension {
    private final int type;
    private final Bundle bundle;

    public SignInOptionsExtension(int type, Bundle bundle) {
        this.type = type;
        this.bundle = bundle;
    }

    public int getType() {
        return type;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
