/*
 * Builds an UpdateServicePresenter on demand. get() takes an Api and SharedPreferences from the
 * stored providers and passes them through the static helper to
 * AppModule.provideUpdateServicePresenter. The module and providers are fixed at construction and
 * shared by every later get() call.
 */
package me.mapit.honda.di;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.mapit.honda.Presenters.UpdateServicePresenter;
import me.mapit.honda.services.Api;

public final class AppModule_ProvideUpdateServicePresenterFactory implements Factory<UpdateServicePresenter> {
  private final AppModule module;

  private final Provider<Api> apiProvider;

  private final Provider<SharedPreferences> prefsProvider;

  public AppModule_ProvideUpdateServicePresenterFactory(
      AppModule module,
      Provider<Api> apiProvider,
      Provider<SharedPreferences> prefsProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public UpdateServicePresenter get() {
    // The providers are queried on every call, Api before SharedPreferences, so each get() reaches
    // the module method anew.
    return provideUpdateServicePresenter(module, apiProvider.get(), prefsProvider.get());
  }

  public static AppModule_ProvideUpdateServicePresenterFactory create(
      AppModule module,
      Provider<Api> apiProvider,
      Provider<SharedPreferences> prefsProvider) {
    return new AppModule_ProvideUpdateServicePresenterFactory(module, apiProvider, prefsProvider);
  }

  public static UpdateServicePresenter provideUpdateServicePresenter(
      AppModule instance, Api api, SharedPreferences prefs) {
    // A null from the module is turned into a NullPointerException carrying this message instead
    // of being returned.
    return Preconditions.checkNotNull(
        instance.provideUpdateServicePresenter(api, prefs), "Cannot return null from a non-@Nullable @Provides method");
  }
}
