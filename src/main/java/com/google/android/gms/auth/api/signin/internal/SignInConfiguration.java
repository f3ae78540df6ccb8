/*
 * Wraps GoogleSignInOptions so it can travel as an Intent extra. It writes the options as a nested
 * Parcelable, which records their class name so the reader can find the right CREATOR.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public final class SignInConfiguration implements Parcelable {
    public static final Creator<SignInConfiguration> CREATOR = new Creator<SignInConfiguration>() {
        public SignInConfiguration createFromParcel(Parcel in) {
            // Uses the options class's loader so that the nested CREATOR can be resolved while
            // reading.
            return new SignInConfiguration(in.readParcelable(GoogleSignInOptions.class.getClassLoader()));
        }

        public SignInConfiguration[] newArray(int size) {
            return new SignInConfiguration[size];
        }
    };
    private final GoogleSignInOptions options;

    public SignInConfiguration(GoogleSignInOptions options) {
        this.options = options;
    }

    public GoogleSignInOptions getGoogleSignInOptions() {
        return options;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(options, flags);
    }
}
