/*
 * Turns NetModule.providePreferences into a Provider of SharedPreferences. get() pulls the
 * Application from its provider, and the static helper asks the module for the preferences and
 * checks the result for null.
 */
package me.mapit.honda.di;

import android.app.Application;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Adapts NetModule.providePreferences(Application) to a Provider. Each get() resolves the provider
 * again and calls the module, caching nothing.
 */
public final class NetModule_ProvidePreferencesFactory implements Factory<SharedPreferences> {
  private final NetModule module;

  /**
   * Queried again on every get(), so the Application used is whatever this provider yields at that
   * moment.
   */
  private final Provider<Application> applicationProvider;

  public NetModule_ProvidePreferencesFactory(
      NetModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public SharedPreferences get() {
    // The module returns the default preferences file for that Application, so repeated calls
    // reach the same stored data even though this factory keeps no instance.
    return providePreferences(module, applicationProvider.get());
  }

  /**
   * Equivalent to the constructor; it stores the same two references.
   */
  public static NetModule_ProvidePreferencesFactory create(
      NetModule module, Provider<Application> applicationProvider) {
    return new NetModule_ProvidePreferencesFactory(module, applicationProvider);
  }

  /** Calls {@link NetModule#providePreferences}, rejecting a null result. */
  public static SharedPreferences providePreferences(NetModule instance, Application application) {
    return Preconditions.checkNotNull(
        instance.providePreferences(application),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
