// Stand-in for Google Sign-In's GoogleSignIn: the signed-in account is kept on the device, in the app's
// SharedPreferences "google_sign_in" (key "account": the email); signed out until a sign-in result brings one.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.SharedPreferences;

public final class GoogleSignIn {
    // GoogleSignInApi.getSignInResultFromIntent gets no Context, so it stores the account through the application
    // context of the latest getClient / getLastSignedInAccount call (MainActivity calls getClient before it
    // starts the sign-in screen).
    static Context appContext;

    private GoogleSignIn() {
    }

    /**
     * The options are ignored, so every client asks for no scopes, and silentSignIn just returns
     * whatever account is stored.
     */
    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        appContext = context.getApplicationContext();
        return new GoogleSignInClient(appContext);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        appContext = context.getApplicationContext();
        String email = prefs(appContext).getString("account", null);
        return email == null ? null : new GoogleSignInAccount(email);
    }

    static void storeAccount(GoogleSignInAccount account) {
        prefs(appContext).edit().putString("account", account.getEmail()).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }
}
