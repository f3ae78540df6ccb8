/*
 * Holds the profile, token and scope data of one signed-in account, filled by the static create
 * factories and read through getters. It crosses process boundaries by writing itself with Java
 * serialization, so every field, including the Set of Scope objects, must be serializable or
 * writeToParcel fails at runtime. The server auth code is added after creation through a chained
 * setter.
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;

import java.io.Serializable;
import java.util.Set;

/** A signed-in account; it parcels as its serialized form. */
public final class GoogleSignInAccount implements Parcelable, Serializable {
    /**
     * Reads back the object that writeToParcel serialized. The cast is unchecked, so a parcel
     * holding another serialized type throws ClassCastException here.
     */
    public static final Creator<GoogleSignInAccount> CREATOR = new Creator<GoogleSignInAccount>() {
        public GoogleSignInAccount createFromParcel(Parcel in) {
            return (GoogleSignInAccount) in.readSerializable();
        }

        public GoogleSignInAccount[] newArray(int size) {
            return new GoogleSignInAccount[size];
        }
    };
    private String id;
    private String idToken;
    private String email;
    private String displayName;
    private String givenName;
    private String familyName;
    /**
     * Stored as a String because android.net.Uri is not Serializable, so a Uri field would break
     * writeToParcel.
     */
    private String photoUrl;
    /**
     * Boxed, so null means no expiry was given.
     */
    private Long expirationTimeSecs;
    private String obfuscatedIdentifier;
    private Set<Scope> grantedScopes;
    private String serverAuthCode;

    public static GoogleSignInAccount create(String id, String idToken, String email, String displayName, String givenName,
            String familyName, Uri photoUrl, Long expirationTimeSecs, String obfuscatedIdentifier, Set<Scope> grantedScopes) {
        GoogleSignInAccount account = new GoogleSignInAccount();
        account.id = id;
        account.idToken = idToken;
        account.email = email;
        account.displayName = displayName;
        account.givenName = givenName;
        account.familyName = familyName;
        // A null Uri stays null instead of throwing on toString.
        account.photoUrl = photoUrl == null ? null : photoUrl.toString();
        account.expirationTimeSecs = expirationTimeSecs;
        account.obfuscatedIdentifier = obfuscatedIdentifier;
        account.grantedScopes = grantedScopes;
        return account;
    }

    /**
     * For callers without split names: given and family names are left null.
     */
    public static GoogleSignInAccount create(String id, String idToken, String email, String displayName, Uri photoUrl,
            Long expirationTimeSecs, String obfuscatedIdentifier, Set<Scope> grantedScopes) {
        return create(id, idToken, email, displayName, null, null, photoUrl, expirationTimeSecs, obfuscatedIdentifier,
                grantedScopes);
    }

    /** Sets the server auth code. */
    public GoogleSignInAccount setServerAuthCode(String serverAuthCode) {
        // This is the only field changed after creation. It returns this so the call can chain on
        // create(...).
        this.serverAuthCode = serverAuthCode;
        return this;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public Long getExpirationTimeSecs() {
        return expirationTimeSecs;
    }

    public Set<Scope> getGrantedScopes() {
        return grantedScopes;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // Serializes the whole object, including serverAuthCode. The flags argument is ignored.
        out.writeSerializable(this);
    }
}
