/*
 * Wraps an OAuth scope string. equals, hashCode and toString all use that string, so equal scopes
 * collapse in a set and print as their strings.
 */
package com.google.android.gms.common.api;

import java.io.Serializable;

/** An OAuth scope, equal to another by its string. */
public final class Scope implements Serializable {
    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Scope && scopeUri.equals(((Scope) o).scopeUri);
    }

    @Override
    public int hashCode() {
        return scopeUri.hashCode();
    }

    @Override
    public String toString() {
        return scopeUri;
    }
}
