// Stand-in for Google Sign-In's GoogleSignInClient: the sign-in screen's intent (answered only by a test here) and
// a silent sign-in with the account kept on the device.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";

    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null) {
            // A plain Exception is used here; the real task fails with an ApiException whose
            // status code is SIGN_IN_REQUIRED.
            return Tasks.forException(new Exception("Sign-in required"));
        }
        return Tasks.forResult(account);
    }
}
