// Stand-in for Firebase Realtime Database's ValueEventListener (the database is not served here):
// told the value at its path on registration and after each change under that path.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
