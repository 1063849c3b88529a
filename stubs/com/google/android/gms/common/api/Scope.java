// Stand-in for Play services' Scope: names an OAuth scope asked for at sign-in.
package com.google.android.gms.common.api;

/**
 * This is just a holder here; the real Scope is Parcelable and gives its URI through
 * getScopeUri().
 */
public final class Scope {
    public final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }
}
