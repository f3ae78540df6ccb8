package net.openid.appauth;

/** Stand-in for the OAuth library's preconditions. */
public final class zzaj {
    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }
}
