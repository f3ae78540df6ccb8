package net.openid.appauth;

/** Stand-in for the OAuth library's client authentication; zzqud sends no credentials. */
public final class zzai {
    public static final zzai zzqud = new zzai();
}
