/*
 * Stand-in for Google Identity Services' BeginSignInRequest: what a one-tap sign-in offers
 * (Google ID tokens, saved passwords) and whether one credential is picked automatically.
 */
package com.google.android.gms.auth.api.identity;

public final class BeginSignInRequest {
    private final GoogleIdTokenRequestOptions googleIdTokenRequestOptions;
    private final PasswordRequestOptions passwordRequestOptions;
    private final boolean autoSelectEnabled;

    private BeginSignInRequest(GoogleIdTokenRequestOptions googleIdTokenRequestOptions,
                               PasswordRequestOptions passwordRequestOptions,
                               boolean autoSelectEnabled) {
        this.googleIdTokenRequestOptions = googleIdTokenRequestOptions;
        this.passwordRequestOptions = passwordRequestOptions;
        this.autoSelectEnabled = autoSelectEnabled;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * This getter and every other option getter in this file are package-private here, whereas the
     * library's are public, so only code in this package, such as SignInClient, can read a request
     * back.
     */
    GoogleIdTokenRequestOptions getGoogleIdTokenRequestOptions() {
        return googleIdTokenRequestOptions;
    }

    PasswordRequestOptions getPasswordRequestOptions() {
        return passwordRequestOptions;
    }

    boolean isAutoSelectEnabled() {
        return autoSelectEnabled;
    }

    public static final class Builder {
        // Nothing is offered unless its options say so.
        private GoogleIdTokenRequestOptions googleIdTokenRequestOptions = GoogleIdTokenRequestOptions.builder().build();
        private PasswordRequestOptions passwordRequestOptions = PasswordRequestOptions.builder().build();
        private boolean autoSelectEnabled;

        private Builder() {
        }

        public Builder setGoogleIdTokenRequestOptions(GoogleIdTokenRequestOptions options) {
            this.googleIdTokenRequestOptions = options;
            return this;
        }

        public Builder setPasswordRequestOptions(PasswordRequestOptions options) {
            this.passwordRequestOptions = options;
            return this;
        }

        public Builder setAutoSelectEnabled(boolean autoSelectEnabled) {
            this.autoSelectEnabled = autoSelectEnabled;
            return this;
        }

        public BeginSignInRequest build() {
            return new BeginSignInRequest(googleIdTokenRequestOptions, passwordRequestOptions, autoSelectEnabled);
        }
    }

    public static final class GoogleIdTokenRequestOptions {
        private final boolean supported;
        private final String serverClientId;
        private final boolean filterByAuthorizedAccounts;

        private GoogleIdTokenRequestOptions(boolean supported, String serverClientId, boolean filterByAuthorizedAccounts) {
            this.supported = supported;
            this.serverClientId = serverClientId;
            this.filterByAuthorizedAccounts = filterByAuthorizedAccounts;
        }

        public static Builder builder() {
            return new Builder();
        }

        boolean isSupported() {
            return supported;
        }

        String getServerClientId() {
            return serverClientId;
        }

        boolean filterByAuthorizedAccounts() {
            return filterByAuthorizedAccounts;
        }

        public static final class Builder {
            private boolean supported;
            private String serverClientId;
            private boolean filterByAuthorizedAccounts = true;

            private Builder() {
            }

            public Builder setSupported(boolean supported) {
                this.supported = supported;
                return this;
            }

            public Builder setServerClientId(String serverClientId) {
                this.serverClientId = serverClientId;
                return this;
            }

            public Builder setFilterByAuthorizedAccounts(boolean filterByAuthorizedAccounts) {
                this.filterByAuthorizedAccounts = filterByAuthorizedAccounts;
                return this;
            }

            public GoogleIdTokenRequestOptions build() {
                return new GoogleIdTokenRequestOptions(supported, serverClientId, filterByAuthorizedAccounts);
            }
        }
    }

    public static final class PasswordRequestOptions {
        private final boolean supported;

        private PasswordRequestOptions(boolean supported) {
            this.supported = supported;
        }

        public static Builder builder() {
            return new Builder();
        }

        boolean isSupported() {
            return supported;
        }

        public static final class Builder {
            private boolean supported;

            private Builder() {
            }

            public Builder setSupported(boolean supported) {
                this.supported = supported;
                return this;
            }

            public PasswordRequestOptions build() {
                return new PasswordRequestOptions(supported);
            }
        }
    }
}
