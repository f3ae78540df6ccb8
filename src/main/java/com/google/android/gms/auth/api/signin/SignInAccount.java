/*
 * Wraps one GoogleSignInAccount and parcels exactly as that account does, so its parcel form is
 * the serialized account with nothing added. The CREATOR reads it back through
 * GoogleSignInAccount.CREATOR.
 */
package com.google.android.gms.auth.api.signin;

import android.os.Parcel;
import android.os.Parcelable;

public final class SignInAccount implements Parcelable {
    public static final Creator<SignInAccount> CREATOR = new Creator<SignInAccount>() {
        public SignInAccount createFromParcel(Parcel in) {
            return create(GoogleSignInAccount.CREATOR.createFromParcel(in));
        }

        public SignInAccount[] newArray(int size) {
            return new SignInAccount[size];
        }
    };
    private final GoogleSignInAccount account;

    private SignInAccount(GoogleSignInAccount account) {
        this.account = account;
    }

    public static SignInAccount create(GoogleSignInAccount account) {
        return new SignInAccount(account);
    }

    public GoogleSignInAccount getGoogleSignInAccount() {
        return account;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // The wrapped account must be non-null for this to parcel.
        account.writeToParcel(out, flags);
    }
}
