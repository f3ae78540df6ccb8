/*
 * Carries a sign-in request: the requested scopes, the server client id, whether an id token and a
 * server auth code are wanted, and extension bundles keyed by the decimal string of their type.
 * writeToParcel and the CREATOR must agree on field order: the scope list, the client id, the two
 * flags as ints, then the extension bundle.
 */
package com.google.android.gms.auth.api.signin;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.internal.SignInOptionsExtension;
import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.List;

public final class GoogleSignInOptions implements Parcelable {
    public static final Creator<GoogleSignInOptions> CREATOR = new Creator<GoogleSignInOptions>() {
        public GoogleSignInOptions createFromParcel(Parcel in) {
            // Builds with an empty extension list and then copies the parcelled bundle in, because
            // the constructor accepts only extension objects, not a ready Bundle.
            GoogleSignInOptions options = new GoogleSignInOptions(in.readArrayList(Scope.class.getClassLoader()),
                    in.readString(), in.readInt() != 0, in.readInt() != 0, Collections.emptyList());
            options.extensions.putAll(in.readBundle(SignInOptionsExtension.class.getClassLoader()));
            return options;
        }

        public GoogleSignInOptions[] newArray(int size) {
            return new GoogleSignInOptions[size];
        }
    };
    private final List<Scope> scopes;
    private final String serverClientId;
    private final boolean idTokenRequested;
    private final boolean serverAuthCodeRequested;
    /**
     * Maps String.valueOf(type) to that extension's bundle, so type 2 is stored under the key "2".
     * A second extension of the same type overwrites the first.
     */
    private final Bundle extensions = new Bundle();

    public GoogleSignInOptions(List<Scope> scopes, String serverClientId, boolean idTokenRequested,
            boolean serverAuthCodeRequested, List<SignInOptionsExtension> extensions) {
        this.scopes = scopes;
        this.serverClientId = serverClientId;
        this.idTokenRequested = idTokenRequested;
        this.serverAuthCodeRequested = serverAuthCodeRequested;
        for (SignInOptionsExtension extension : extensions) {
            this.extensions.putBundle(String.valueOf(extension.getType()), extension.getBundle());
        }
    }

    public Scope[] getScopeArray() {
        // Copies into a new array on each call, so changing the array does not change the list.
        return scopes.toArray(new Scope[0]);
    }

    public String getServerClientId() {
        return serverClientId;
    }

    public boolean isIdTokenRequested() {
        return idTokenRequested;
    }

    /** Whether a server auth code is requested. */
    public boolean isServerAuthCodeRequested() {
        return serverAuthCodeRequested;
    }

    /** The extension of the given type, or null. */
    public SignInOptionsExtension getExtension(int type) {
        // Wraps the stored bundle itself, so changes to the returned extension's bundle also show
        // in these options.
        Bundle bundle = extensions.getBundle(String.valueOf(type));
        return bundle == null ? null : new SignInOptionsExtension(type, bundle);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeList(scopes);
        out.writeString(serverClientId);
        // Booleans travel as 1 or 0, and the reader treats any non-zero value as true.
        out.writeInt(idTokenRequested ? 1 : 0);
        out.writeInt(serverAuthCodeRequested ? 1 : 0);
        out.writeBundle(extensions);
    }
}
