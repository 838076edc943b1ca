// Stand-in for Firebase's FirebaseInstanceId: no Firebase service is present, so there is never a token.
package com.google.firebase.iid;

/**
 * Firebase instance ID; without the vendor service it has no token.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
