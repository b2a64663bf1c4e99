/*
 * Supplies one app-wide Firebase Realtime Database reference to the "events" child of the database
 * root, cached as a singleton.
 */
package me.mapit.honda.di;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class FirebaseModule {
    @Provides @Singleton public DatabaseReference provideFirebase() {
        return FirebaseDatabase.getInstance().getReference().child("events");
    }
}
