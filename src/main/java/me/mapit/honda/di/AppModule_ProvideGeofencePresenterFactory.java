/*
 * Turns AppModule.provideGeofencePresenter into a Dagger Factory built from the module plus
 * ContainerApi and SharedPreferences providers. get() fetches both values and passes them to the
 * static helper, which calls the module and rejects null.
 */
package me.mapit.honda.di;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.mapit.honda.Presenters.GeofencePresenter;
import me.mapit.honda.services.ContainerApi;

public final class AppModule_ProvideGeofencePresenterFactory
    implements Factory<GeofencePresenter> {
  private final AppModule module;

  private final Provider<ContainerApi> containerApiProvider;

  private final Provider<SharedPreferences> prefsProvider;

  public AppModule_ProvideGeofencePresenterFactory(
      AppModule module,
      Provider<ContainerApi> containerApiProvider,
      Provider<SharedPreferences> prefsProvider) {
    this.module = module;
    this.containerApiProvider = containerApiProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public GeofencePresenter get() {
    // Asks containerApiProvider first and prefsProvider second, then runs the module method.
    // Repeated calls repeat the whole sequence.
    return provideGeofencePresenter(
        module, containerApiProvider.get(), prefsProvider.get());
  }

  public static AppModule_ProvideGeofencePresenterFactory create(
      AppModule module,
      Provider<ContainerApi> containerApiProvider,
      Provider<SharedPreferences> prefsProvider) {
    // A static entry point that forwards straight to the constructor; nothing is resolved here.
    return new AppModule_ProvideGeofencePresenterFactory(
        module, containerApiProvider, prefsProvider);
  }

  /** Calls {@link AppModule#provideGeofencePresenter}, rejecting a null result. */
  public static GeofencePresenter provideGeofencePresenter(
      AppModule instance, ContainerApi containerApi, SharedPreferences prefs) {
    // Throws NullPointerException with the message below if the module yields null.
    return Preconditions.checkNotNull(
        instance.provideGeofencePresenter(containerApi, prefs),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
