// Stand-in for Google Sign-In's GoogleSignInApi: reads the result of the sign-in screen, which in this host the
// test supplies: a GoogleSignInAccount put into the result intent under EXTRA_SIGN_IN_ACCOUNT.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

/**
 * This class holds only the result reader; the real interface also signs in, out and silently
 * through a GoogleApiClient.
 */
public class GoogleSignInApi {
    public static final String EXTRA_SIGN_IN_ACCOUNT = "signInAccount";

    // A result carrying an account signs that account in on the device (see GoogleSignIn.storeAccount).
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        GoogleSignInAccount account = data == null ? null
                : (GoogleSignInAccount) data.getParcelableExtra(EXTRA_SIGN_IN_ACCOUNT);
        if (account == null) {
            // 12501: the sign-in screen was left without an account
            return new GoogleSignInResult(null, new Status(12501, "Sign-in was cancelled."));
        }
        GoogleSignIn.storeAccount(account);
        return new GoogleSignInResult(account, new Status(0, null));
    }
}
