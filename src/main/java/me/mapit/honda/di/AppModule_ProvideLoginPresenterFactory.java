/*
 * Wraps AppModule.provideLoginPresenter as a Dagger Factory. It keeps the module with the Api and
 * SharedPreferences providers and builds a LoginPresenter on each get() through the static
 * null-checking helper.
 */
package me.mapit.honda.di;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.mapit.honda.Presenters.LoginPresenter;
import me.mapit.honda.services.Api;

public final class AppModule_ProvideLoginPresenterFactory
    implements Factory<LoginPresenter> {
  private final AppModule module;

  private final Provider<Api> apiProvider;

  private final Provider<SharedPreferences> prefsProvider;

  public AppModule_ProvideLoginPresenterFactory(
      AppModule module, Provider<Api> apiProvider, Provider<SharedPreferences> prefsProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public LoginPresenter get() {
    // Fetches api, then prefs, and calls the module every time. Sharing one presenter relies on
    // scoping outside this class.
    return provideLoginPresenter(module, apiProvider.get(), prefsProvider.get());
  }

  public static AppModule_ProvideLoginPresenterFactory create(
      AppModule module, Provider<Api> apiProvider, Provider<SharedPreferences> prefsProvider) {
    return new AppModule_ProvideLoginPresenterFactory(module, apiProvider, prefsProvider);
  }

  /** Calls {@link AppModule#provideLoginPresenter}, rejecting a null result. */
  public static LoginPresenter provideLoginPresenter(
      AppModule instance, Api api, SharedPreferences prefs) {
    // A null presenter becomes a NullPointerException with the message below.
    return Preconditions.checkNotNull(
        instance.provideLoginPresenter(api, prefs),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
