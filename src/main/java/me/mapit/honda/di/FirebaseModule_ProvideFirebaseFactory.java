/*
 * Adapts FirebaseModule.provideFirebase to Dagger's Factory interface: each get() calls the module
 * method again, so caching comes only from the DoubleCheck wrapper in the component.
 */
package me.mapit.honda.di;

import com.google.firebase.database.DatabaseReference;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FirebaseModule_ProvideFirebaseFactory implements Factory<DatabaseReference> {
  private final FirebaseModule module;

  public FirebaseModule_ProvideFirebaseFactory(FirebaseModule module) {
    this.module = module;
  }

  @Override
  public DatabaseReference get() {
    return provideFirebase(module);
  }

  public static FirebaseModule_ProvideFirebaseFactory create(FirebaseModule module) {
    return new FirebaseModule_ProvideFirebaseFactory(module);
  }

  public static DatabaseReference provideFirebase(FirebaseModule instance) {
    // A null reference from the module fails here at once with a NullPointerException carrying
    // this message, instead of being passed on to a consumer.
    return Preconditions.checkNotNull(instance.provideFirebase(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
