// Stand-in for Google's "Sign in with Google" credential option (the Google ID library is not
// served here): asks androidx.credentials for a Google ID token credential for a server client
// id. No credential provider answers it on this machine, so HwGoogle falls back to the legacy
// sign-in.
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

import androidx.credentials.GetCustomCredentialOption;

public class GetSignInWithGoogleOption extends GetCustomCredentialOption {
    private GetSignInWithGoogleOption(Bundle request) {
        super(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, request, request, false);
    }

    public static final class Builder {
        private final String serverClientId;

        public Builder(String serverClientId) {
            this.serverClientId = serverClientId;
        }

        public GetSignInWithGoogleOption build() {
            Bundle request = new Bundle();
            request.putString("serverClientId", serverClientId);
            return new GetSignInWithGoogleOption(request);
        }
    }
}
