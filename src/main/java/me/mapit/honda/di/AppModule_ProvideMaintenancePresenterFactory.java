/*
 * Wraps AppModule.provideMaintenancePresenter as a Dagger Factory. It stores the module and the
 * Api and SharedPreferences providers until get() resolves them and calls the module through the
 * static helper, which rejects a null result.
 */
package me.mapit.honda.di;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.mapit.honda.Presenters.MaintenancePresenter;
import me.mapit.honda.services.Api;

public final class AppModule_ProvideMaintenancePresenterFactory
    implements Factory<MaintenancePresenter> {
  private final AppModule module;

  private final Provider<Api> apiProvider;

  private final Provider<SharedPreferences> prefsProvider;

  public AppModule_ProvideMaintenancePresenterFactory(
      AppModule module, Provider<Api> apiProvider, Provider<SharedPreferences> prefsProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public MaintenancePresenter get() {
    // No instance is remembered: each call reads api, then prefs, and asks the module to construct
    // a MaintenancePresenter.
    return provideMaintenancePresenter(module, apiProvider.get(), prefsProvider.get());
  }

  public static AppModule_ProvideMaintenancePresenterFactory create(
      AppModule module, Provider<Api> apiProvider, Provider<SharedPreferences> prefsProvider) {
    // Only captures the references for later use; no provider is consulted here.
    return new AppModule_ProvideMaintenancePresenterFactory(module, apiProvider, prefsProvider);
  }

  /** Calls {@link AppModule#provideMaintenancePresenter}, rejecting a null result. */
  public static MaintenancePresenter provideMaintenancePresenter(
      AppModule instance, Api api, SharedPreferences prefs) {
    // A null return ends in NullPointerException with the message below.
    return Preconditions.checkNotNull(
        instance.provideMaintenancePresenter(api, prefs),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
