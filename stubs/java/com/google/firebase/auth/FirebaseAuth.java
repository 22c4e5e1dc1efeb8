package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication, which no registry here serves: only what GameSDK calls.
 * It holds no real sign-in; signOut only counts the calls, for a run to see.
 */
public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    public static int signOutCount;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public void signOut() {
        signOutCount++;
    }
}
