/*
 * Stand-in for the LINE SDK's LineAuthenticationParams: the scopes and nonce a LINE sign-in asks
 * with.
 */
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.Scope;

import java.util.ArrayList;
import java.util.List;

public final class LineAuthenticationParams {
    private final List<Scope> scopes;
    private final String nonce;

    private LineAuthenticationParams(List<Scope> scopes, String nonce) {
        this.scopes = scopes;
        this.nonce = nonce;
    }

    /**
     * Package-private here, unlike the LINE SDK's public getter, so only code in this package can
     * read the scopes.
     */
    List<Scope> getScopes() {
        return scopes;
    }

    String getNonce() {
        return nonce;
    }

    public static final class Builder {
        private List<Scope> scopes = new ArrayList<>();
        private String nonce;

        public Builder() {
        }

        public Builder scopes(List<Scope> scopes) {
            this.scopes = new ArrayList<>(scopes);
            return this;
        }

        public Builder nonce(String nonce) {
            this.nonce = nonce;
            return this;
        }

        public LineAuthenticationParams build() {
            return new LineAuthenticationParams(scopes, nonce);
        }
    }
}
