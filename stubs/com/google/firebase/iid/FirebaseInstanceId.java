// Stand-in for Firebase's FirebaseInstanceId, not the real library: there is no Firebase server, so the
// instance makes its own random token once per process and keeps the time it was made.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId sInstance;

    private final String mToken = UUID.randomUUID().toString();
    private final long mCreationTime = System.currentTimeMillis();

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId();
        }
        return sInstance;
    }

    public String getToken() {
        // Never null here, unlike Firebase before its first token.
        return mToken;
    }

    public long getCreationTime() {
        return mCreationTime;
    }
}
