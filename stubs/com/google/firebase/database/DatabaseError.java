// Stand-in for Firebase Realtime Database's DatabaseError (the database is not served here):
// the argument of ValueEventListener.onCancelled. The in-memory database never cancels a listener.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
