/*
 * Stand-in for Firebase Authentication, a Google sign-in service that is not served. Like a
 * project whose console lists test accounts, it knows only what the host registered beforehand:
 * provider tokens (a Facebook access token, or the custom token of a LinkedIn sign-in) and phone
 * numbers with their fixed code. Everything else is refused. It writes nothing into the app's data.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();
    private static final Map<String, FirebaseUser> accounts = new HashMap<>();
    static final Map<String, String> phoneCodes = new HashMap<>();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /** Host side: the account that a Facebook access token or a custom token signs in. */
    public static synchronized void registerToken(String token, FirebaseUser user) {
        accounts.put(token, user);
    }

    /** Host side: a test phone number, the code that verifies it and its account. */
    public static synchronized void registerPhoneNumber(String phoneNumber, String code, FirebaseUser user) {
        phoneCodes.put(phoneNumber, code);
        accounts.put(phoneNumber + "#" + code, user);
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return signIn(credential.key());
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        return signIn(token);
    }

    private synchronized Task<AuthResult> signIn(String key) {
        FirebaseUser user = accounts.get(key);
        if (user == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "The supplied auth credential is malformed or has expired."));
        }
        currentUser = user;
        return Tasks.forResult(new AuthResult(user));
    }
}
