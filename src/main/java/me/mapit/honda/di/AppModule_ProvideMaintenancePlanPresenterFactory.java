/*
 * Wraps AppModule.provideMaintenancePlanPresenter as a Dagger Factory. It holds the module plus
 * the Api and SharedPreferences providers, and get() resolves both and passes them through the
 * static helper, which calls the module method and rejects null.
 */
package me.mapit.honda.di;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.mapit.honda.Presenters.MaintenancePlanPresenter;
import me.mapit.honda.services.Api;

public final class AppModule_ProvideMaintenancePlanPresenterFactory
    implements Factory<MaintenancePlanPresenter> {
  private final AppModule module;

  private final Provider<Api> apiProvider;

  private final Provider<SharedPreferences> prefsProvider;

  public AppModule_ProvideMaintenancePlanPresenterFactory(
      AppModule module, Provider<Api> apiProvider, Provider<SharedPreferences> prefsProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public MaintenancePlanPresenter get() {
    // Both providers are read on every call, api before prefs, so the module method runs once per
    // get().
    return provideMaintenancePlanPresenter(module, apiProvider.get(), prefsProvider.get());
  }

  public static AppModule_ProvideMaintenancePlanPresenterFactory create(
      AppModule module, Provider<Api> apiProvider, Provider<SharedPreferences> prefsProvider) {
    return new AppModule_ProvideMaintenancePlanPresenterFactory(module, apiProvider, prefsProvider);
  }

  /** Calls {@link AppModule#provideMaintenancePlanPresenter}, rejecting a null result. */
  public static MaintenancePlanPresenter provideMaintenancePlanPresenter(
      AppModule instance, Api api, SharedPreferences prefs) {
    // Raises NullPointerException with the message below when the module returns null.
    return Preconditions.checkNotNull(
        instance.provideMaintenancePlanPresenter(api, prefs),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
