/*
 * Creates a WelcomePresenter from a VersionController and SharedPreferences. get() takes both from
 * the providers stored at construction and routes them through the static provideWelcomePresenter.
 * That method calls AppModule.provideWelcomePresenter and rejects a null result, so callers of
 * either path get a non-null presenter or an exception.
 */
package me.mapit.honda.di;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.mapit.honda.Presenters.WelcomePresenter;
import me.mapit.honda.services.VersionController;

public final class AppModule_ProvideWelcomePresenterFactory implements Factory<WelcomePresenter> {
  private final AppModule module;

  private final Provider<VersionController> versionControllerProvider;

  private final Provider<SharedPreferences> prefsProvider;

  public AppModule_ProvideWelcomePresenterFactory(
      AppModule module,
      Provider<VersionController> versionControllerProvider,
      Provider<SharedPreferences> prefsProvider) {
    this.module = module;
    this.versionControllerProvider = versionControllerProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public WelcomePresenter get() {
    // The controller is resolved before the preferences on each call, and neither is held between
    // calls here.
    return provideWelcomePresenter(
        module, versionControllerProvider.get(), prefsProvider.get());
  }

  public static AppModule_ProvideWelcomePresenterFactory create(
      AppModule module,
      Provider<VersionController> versionControllerProvider,
      Provider<SharedPreferences> prefsProvider) {
    return new AppModule_ProvideWelcomePresenterFactory(
        module, versionControllerProvider, prefsProvider);
  }

  public static WelcomePresenter provideWelcomePresenter(
      AppModule instance, VersionController controller, SharedPreferences prefs) {
    // A null from the module becomes a NullPointerException carrying this message, so callers
    // never receive null.
    return Preconditions.checkNotNull(
        instance.provideWelcomePresenter(controller, prefs), "Cannot return null from a non-@Nullable @Provides method");
  }
}
