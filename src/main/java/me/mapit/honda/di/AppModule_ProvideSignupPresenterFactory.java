/*
 * Supplies a SignupPresenter by taking an Api and SharedPreferences from their providers and
 * handing them to AppModule.provideSignupPresenter, which must not return null. Construction only
 * stores the module and the two providers, and the work happens each time get() runs.
 */
package me.mapit.honda.di;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.mapit.honda.Presenters.SignupPresenter;
import me.mapit.honda.services.Api;

public final class AppModule_ProvideSignupPresenterFactory implements Factory<SignupPresenter> {
  private final AppModule module;

  private final Provider<Api> apiProvider;

  private final Provider<SharedPreferences> prefsProvider;

  public AppModule_ProvideSignupPresenterFactory(
      AppModule module,
      Provider<Api> apiProvider,
      Provider<SharedPreferences> prefsProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public SignupPresenter get() {
    // Both providers are asked again on every call, the Api first and then the preferences, so
    // nothing is cached here and reuse depends on what the providers hand back.
    return provideSignupPresenter(module, apiProvider.get(), prefsProvider.get());
  }

  public static AppModule_ProvideSignupPresenterFactory create(
      AppModule module,
      Provider<Api> apiProvider,
      Provider<SharedPreferences> prefsProvider) {
    return new AppModule_ProvideSignupPresenterFactory(module, apiProvider, prefsProvider);
  }

  public static SignupPresenter provideSignupPresenter(
      AppModule instance, Api api, SharedPreferences prefs) {
    // If the module method returns null, checkNotNull throws NullPointerException with this
    // message.
    return Preconditions.checkNotNull(
        instance.provideSignupPresenter(api, prefs), "Cannot return null from a non-@Nullable @Provides method");
  }
}
