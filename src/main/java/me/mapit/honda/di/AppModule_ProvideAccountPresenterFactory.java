/*
 * Wraps AppModule.provideAccountPresenter as a Dagger Factory. It keeps the module and the
 * providers for Api and SharedPreferences, and each get() fetches both dependencies and calls the
 * module method through the static null-checking helper.
 */
package me.mapit.honda.di;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.mapit.honda.Presenters.AccountPresenter;
import me.mapit.honda.services.Api;

public final class AppModule_ProvideAccountPresenterFactory implements Factory<AccountPresenter> {
  private final AppModule module;

  private final Provider<Api> apiProvider;

  private final Provider<SharedPreferences> prefsProvider;

  public AppModule_ProvideAccountPresenterFactory(
      AppModule module, Provider<Api> apiProvider, Provider<SharedPreferences> prefsProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public AccountPresenter get() {
    // Nothing is cached here: every call asks both providers again and runs the module method
    // again. Having one shared instance depends on the scope that wraps this factory.
    return provideAccountPresenter(module, apiProvider.get(), prefsProvider.get());
  }

  public static AppModule_ProvideAccountPresenterFactory create(
      AppModule module, Provider<Api> apiProvider, Provider<SharedPreferences> prefsProvider) {
    return new AppModule_ProvideAccountPresenterFactory(module, apiProvider, prefsProvider);
  }

  /** Calls {@link AppModule#provideAccountPresenter}, rejecting a null result. */
  public static AccountPresenter provideAccountPresenter(
      AppModule instance, Api api, SharedPreferences prefs) {
    // A null from the module throws NullPointerException with the message below instead of
    // reaching the injection site.
    return Preconditions.checkNotNull(
        instance.provideAccountPresenter(api, prefs),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
